/*
 * Shows one status tab's car error records in a RecyclerView and, when a row asks for its detail,
 * fetches that detail on a background thread and hands it to the host activity. The list is not
 * loaded here: a parent pushes rows and the days value in through setAdapter, and on each resume
 * the fragment asks its registered callback to reload its own status. The detail request posts its
 * result to a Handler bound to the thread that built the fragment. That handler ends the loading
 * dialog and then shows an error, logs out, or opens the second-layer screen with the stored user
 * value.
 */
package com.telneza.dlvmanager.carCheckManage.carError;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.telneza.dlvmanager.BaseFragment;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.adapter.CarErrorLayer1Adapter;
import com.telneza.dlvmanager.adapter.HttpAdapter;
import com.telneza.dlvmanager.data.carError.DataCarErrorLayer1;
import com.telneza.dlvmanager.data.carErrorDetail.ResultCarErrorDetail;
import com.telneza.dlvmanager.utils.Utils;
import com.telneza.dlvmanager.view.MarginItemDecoration;

import java.util.ArrayList;

public class FragmentCarErrorLayer1 extends BaseFragment {

    String TAG = this.getClass().getName();

    /**
     * Read from the arguments in onCreate, then given to the adapter and sent back through the
     * callback so the parent reloads the matching tab.
     */
    String status;

    /**
     * Keeping the status in the arguments Bundle lets it survive when the framework recreates the
     * fragment; onCreate reads it back.
     */
    public static FragmentCarErrorLayer1 newInstance(String status) {
        FragmentCarErrorLayer1 newFragment = new FragmentCarErrorLayer1();
        Bundle bundle = new Bundle();
        bundle.putString("status", status);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    RecyclerView recyclerView;
    CarErrorLayer1Adapter adapter;
    DetailCallbackContract.Callback callback;
    ArrayList<DataCarErrorLayer1> data;
    /**
     * The row callback writes this just before the detail request starts, and the handler reads it
     * when the result arrives, so a second tap before the first reply replaces it.
     */
    String userForActivity;
    Long days;

    /**
     * endLoading runs before any branch, so the dialog started in getCarErrorListThread is closed
     * even for a null result. A logout flag is checked before the status flag, and any exception
     * is logged and dropped.
     */
    Handler getCarErrorListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                getActivityMain().endLoading();
                ResultCarErrorDetail t = (ResultCarErrorDetail) msg.obj;
                if (t == null) {
                    Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else {
                    if (t.isLogout()) {
                        getActivityMain().logoutProce();
                        return;
                    }
                    if (!t.isStatus()) {
                        Toast.makeText(getActivity(), t.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "handleMessage: " + t.getMessage());
                    } else {
                        getActivityMain().goToActivityCarErrorLayer2(t.getData(), status, userForActivity);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "handleMessage: ", e);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            status = bundle.getString("status");
        }
    }


    @Override
    public void onResume() {
        Log.d(TAG, "onResume: status : "+ status);
        super.onResume();
        // With a callback set, every resume asks the parent to reload this status; the new rows
        // come back later through setAdapter.
        if (callback != null) {
            callback.refreshData(status);
        }
        Utils.customLogd(new Gson().toJson(data), TAG);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_car_error_layer1, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerView);

        setEvents();
        return rootView;
    }

    private void setEvents() {

        // The adapter exists only after onCreateView, so setAdapter must not be called before the
        // view is created.
        adapter = new CarErrorLayer1Adapter(getContext(), status, new CarErrorLayer1Adapter.Callback() {
            @Override
            public void getDetail(String errorNo,String user) {
                userForActivity = user;
                getCarErrorListThread(true, errorNo);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new MarginItemDecoration(0, 1));
        recyclerView.setAdapter(adapter);
    }

    public void setCallBack(DetailCallbackContract.Callback callback) {
        this.callback = callback;
    }

    /**
     * Keeps the rows and days and forwards both to the adapter, which draws the list from them.
     */
    public void setAdapter(ArrayList<DataCarErrorLayer1> data, Long days) {
        this.data = data;
        this.days = days;
        adapter.setData(data, days);
    }

    private void getCarErrorListThread(boolean showLoadingDialog, String errorNo) {
        // Only the start of the dialog depends on this flag; the handler ends it either way.
        if (showLoadingDialog) {
            getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        }
        new Thread(new Runnable() {
            public void run() {
                // The network call runs off the main thread, and its result, possibly null,
                // travels to the handler as msg.obj.
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());
                ResultCarErrorDetail t = httpAdapter.getCarErrorDetail(errorNo);
                Message msg = getCarErrorListHandler.obtainMessage();
                msg.obj = t;
                getCarErrorListHandler.sendMessage(msg);

            }
        }).start();
    }
}
