/*
 * Shows one list of car detail rows in a RecyclerView and lets a row ask the server to update that
 * car's status. The host fills the list through setAdapter. The list is kept in data so that
 * onResume can bind it again. When the adapter reports a carNo, a worker thread calls
 * HttpAdapter.updateStackerStatus and posts the result to updateStackerStatusHandler on the main
 * thread. The handler closes the loading dialog and, on success, calls the registered Callback so
 * the host can reload every list.
 */
package com.telneza.dlvmanager.stackManage.stackerManage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.telneza.dlvmanager.BaseFragment;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.adapter.HttpAdapter;
import com.telneza.dlvmanager.adapter.StackerMangeDetailAdapter;
import com.telneza.dlvmanager.data.ResultBase;
import com.telneza.dlvmanager.data.carManage.DataCarManageDetail;
import com.telneza.dlvmanager.utils.Utils;
import com.telneza.dlvmanager.view.MarginItemDecoration;

import java.util.ArrayList;

public class FragmentStackerManageDetail extends BaseFragment {

    /**
     * Uses the runtime class name, so log lines from each instance share one tag.
     */
    String TAG = this.getClass().getName();


    //view
    RecyclerView recyclerView;
    StackerMangeDetailAdapter adapter;

    //data
    ArrayList<DataCarManageDetail> data;


    public static FragmentStackerManageDetail newInstance() {

        FragmentStackerManageDetail newFragment = new FragmentStackerManageDetail();
        Bundle bundle = new Bundle();

        newFragment.setArguments(bundle);
        return newFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        getArguments();


    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();

        // Logs the current list as JSON, which prints "null" before the host has supplied any
        // data.
        Utils.customLogd(new Gson().toJson(data), TAG);
        // data is set only by setAdapter, so this binds the last list the host gave again when the
        // tab becomes current.
        if (data != null) {
            setAdapter(data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_car_manage_detail, container, false);

        //view
        recyclerView = rootView.findViewById(R.id.recyclerView);


        setEvents();
        return rootView;
    }

    private void setEvents() {
        // The adapter is built here in onCreateView, so setAdapter can only be called once this
        // has run; otherwise adapter is still null.
        adapter = new StackerMangeDetailAdapter(getContext(), new StackerMangeDetailAdapter.Callback() {
            @Override
            public void updateCarStatus(String carNo) {
                //傳回carNo , 更新此資訊
                updateStackerStatusThread(true, carNo);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // Adds a 30-unit vertical gap between rows.
        recyclerView.addItemDecoration(new MarginItemDecoration(30, RecyclerView.VERTICAL));
        recyclerView.setAdapter(adapter);

    }

    /**
     * Stores the list before passing it on, so onResume can show it again later.
     */
    public void setAdapter(ArrayList<DataCarManageDetail> data) {
        this.data = data;
        adapter.setData(data);
    }


    /**
     * Stays null until the host calls setCallBack; the handler checks for null before use, so a
     * success with no host does nothing more.
     */
    private DetailCallbackContract.Callback callback;

    public void setCallBack(DetailCallbackContract.Callback callback) {
        this.callback = callback;
    }


    //更新充電架資訊
    private void updateStackerStatusThread(final boolean showLoadingDialog, final String carNo) {

        // The dialog is started on the calling thread before the worker starts, and the handler
        // closes it when the result arrives.
        if (showLoadingDialog) {
            getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network call runs on this worker thread so the main thread is not blocked.
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());
                ResultBase result = httpAdapter.updateStackerStatus(carNo);
                // The message is built for the handler below, so its handleMessage runs on the
                // thread whose looper the handler was bound to. A null result is passed on as it
                // is and read there as a network failure.
                Message msg = updateStackerStatusHandler.obtainMessage();
                msg.obj = result;
                updateStackerStatusHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Built without a Looper argument, so it binds to the looper of the thread that creates the
     * fragment, and the UI work below runs on that thread.
     */
    Handler updateStackerStatusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // The loading dialog is closed before any branch, so it ends on null, logout,
                // failure and success alike.
                getActivityMain().endLoading();
                ResultBase result = (ResultBase) msg.obj;
                if (result == null) {
                    Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else {
                    // Logout is checked before status, so a logged-out reply goes to the logout
                    // flow and not to the error toast.
                    if (result.isLogout()) {
                        getActivityMain().logoutProce();
                    } else if (!result.isStatus()) {
                        Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "handleMessage: " + result.getMessage());
                    } else {
                        // On success the host reloads all tabs rather than this tab changing its
                        // own rows.
                        if (callback != null) {
                            callback.refreshData();
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception, such as one from a fragment that is no longer attached, is only
                // logged.
                Log.e(TAG, "handleMessage: ", e);
            }
        }
    };


}
