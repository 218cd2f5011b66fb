/*
 * Shows one list of car detail rows and lets the user mark a single car's status from a row. The
 * host pushes rows in through setAdapter and registers a DetailCallbackContract.Callback through
 * setCallBack. A row action calls the status-update service on a worker thread and hands the
 * result to a Handler. On success that Handler asks the host to reload, and the host then pushes
 * fresh rows back in.
 */
package com.telneza.dlvmanager.carCheckManage.carManage;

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
import com.telneza.dlvmanager.adapter.CarMangeDetailAdapter;
import com.telneza.dlvmanager.adapter.HttpAdapter;
import com.telneza.dlvmanager.data.ResultBase;
import com.telneza.dlvmanager.data.carManage.DataCarManageDetail;
import com.telneza.dlvmanager.utils.Utils;
import com.telneza.dlvmanager.view.MarginItemDecoration;

import java.util.ArrayList;

public class FragmentCarManageDetail extends BaseFragment {

    String TAG = this.getClass().getName();

    RecyclerView recyclerView;
    CarMangeDetailAdapter adapter;
    /**
     * Last list passed to setAdapter, kept so onResume can hand it to the adapter again.
     */
    ArrayList<DataCarManageDetail> data;

    /**
     * Host to notify after a successful status update; stays null until setCallBack is called, and
     * then no notification is sent.
     */
    private DetailCallbackContract.Callback callback;


    public static FragmentCarManageDetail newInstance() {
        FragmentCarManageDetail newFragment = new FragmentCarManageDetail();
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
        // setEvents builds a new, empty adapter on every onCreateView, so the stored list is
        // re-applied here to refill a recreated view.
        Utils.customLogd(new Gson().toJson(data), TAG);
        if (data != null) {
            setAdapter(data);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_car_manage_detail, container, false);

        recyclerView = rootView.findViewById(R.id.recyclerView);

        setEvents();

        return rootView;
    }

    private void setEvents() {
        // A status action on any row starts a single-car update with the loading dialog shown.
        adapter = new CarMangeDetailAdapter(getContext(), new CarMangeDetailAdapter.Callback() {
            @Override
            public void updateCarStatus(String carNo) {
                updateCarStatusThread(true, carNo);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new MarginItemDecoration(30, 1));
        recyclerView.setAdapter(adapter);
    }

    /**
     * The adapter is created in onCreateView, so this must run after the view exists; the list is
     * also stored for the re-apply in onResume.
     */
    public void setAdapter(ArrayList<DataCarManageDetail> data) {
        this.data = data;
        adapter.setData(data);
    }

    public void setCallBack(DetailCallbackContract.Callback callback) {
        this.callback = callback;
    }

    /**
     * updateCarStatus
     * @param showLoadingDialog
     */
    private void updateCarStatusThread(boolean showLoadingDialog, String carNo) {
        if (showLoadingDialog)
            getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        // The network call runs off the calling thread, and its result is posted to
        // updateCarStatusHandler as msg.obj.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());
                ResultBase result = httpAdapter.updateCarStatus(carNo);
                Message msg = updateCarStatusHandler.obtainMessage();
                msg.obj = result;
                updateCarStatusHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Ends the loading dialog first, whatever the outcome. A null result shows a network-error
     * toast. A logout result hands off to the activity's logout and stops. On success, the host
     * reloads every list through refreshData. Otherwise the server message is shown as a toast and
     * logged. Exceptions are logged, not rethrown.
     */
    Handler updateCarStatusHandler = new Handler() {
        public void handleMessage(final Message msg) {
            try {
                getActivityMain().endLoading();
                ResultBase result = (ResultBase) msg.obj;
                if (result == null) {
                    Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else {
                    if (result.isLogout()) {
                        getActivityMain().logoutProce();
                        return;
                    }
                    if (result.isStatus()) {
                        if (callback != null) {
                            callback.refreshData();
                        }
                    } else {
                        Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "handleMessage: " + result.getMessage());
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "handleMessage: ", e);

            }
        }
    };
}
