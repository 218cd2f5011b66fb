/*
 * Shows one status tab's list of stacker errors and opens the detail screen for a tapped row. The
 * parent passes the status through newInstance's arguments, a reload callback through setCallBack
 * and the rows through setAdapter, and each onResume asks that callback to reload this status. A
 * row tap stores the row's user and fetches the error detail on a worker thread. That thread posts
 * the result to a Handler, which ends loading and then logs out, toasts the failure, or opens the
 * second-layer screen with the detail, this tab's status and the stored user.
 */
package com.telneza.dlvmanager.stackManage.stackerError;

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
import com.telneza.dlvmanager.adapter.CarErrorLayer1Adapter;
import com.telneza.dlvmanager.adapter.HttpAdapter;
import com.telneza.dlvmanager.data.carError.DataCarErrorLayer1;
import com.telneza.dlvmanager.data.carErrorDetail.ResultCarErrorDetail;
import com.telneza.dlvmanager.utils.Utils;
import com.telneza.dlvmanager.view.MarginItemDecoration;

import java.util.ArrayList;

public class FragmentStackerErrorLayer1 extends BaseFragment {

    String TAG = this.getClass().getName();
    String status;
    RecyclerView recyclerView;
    CarErrorLayer1Adapter adapter;
    DetailCallbackContract.Callback callback;
    ArrayList<DataCarErrorLayer1> data;
    Long days;
    String userForActivity;


    /**
     * The status goes into the argument bundle rather than a field, so onCreate reads it back from
     * there; arguments are also restored if the fragment is recreated.
     */
    public static FragmentStackerErrorLayer1 newInstance(String status) {
        FragmentStackerErrorLayer1 newFragment = new FragmentStackerErrorLayer1();
        Bundle bundle = new Bundle();
        bundle.putString("status", status);
        newFragment.setArguments(bundle);
        return newFragment;
    }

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
        Log.d(TAG, "onResume: status : "+status );
        super.onResume();
        // Stays null until setCallBack is called, and then resuming reloads nothing.
        if (callback != null) {
            callback.refreshData(status);
        }
        Utils.customLogd(new Gson().toJson(data),TAG);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_car_error_layer1, container, false);
        recyclerView =(RecyclerView)rootView.findViewById(R.id.recyclerView);

        setEvents();

        return rootView;
    }


    private void setEvents() {


        // Built with the status read in onCreate, which runs before onCreateView, so the adapter
        // already knows its tab.
        adapter = new CarErrorLayer1Adapter(getContext(), status, new CarErrorLayer1Adapter.Callback() {
            @Override
            public void getDetail(String errorNo,String user) {
                // Kept in a field because the handler reads it only when the reply arrives; a
                // second tap before then replaces it.
                userForActivity=user;
                getStackerErrorListThread(true,errorNo);

            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new MarginItemDecoration(0, 1));
        recyclerView.setAdapter(adapter);


    }



    public void setCallBack(DetailCallbackContract.Callback callback) {

        this.callback = callback;
    }

    /**
     * Needs onCreateView to have run first, since adapter is only assigned in setEvents.
     */
    public void setAdapter(ArrayList<DataCarErrorLayer1> data, Long days) {

        this.data = data;
        this.days = days;
        adapter.setData(data,days);

    }



    private void getStackerErrorListThread(boolean flag, final String errorNo) {

        // With flag false no dialog is shown, yet the handler still calls endLoading for every
        // reply.
        if (flag)
            getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        new Thread(new Runnable() {

            @Override
            public void run() {

                HttpAdapter httpAdapter = new HttpAdapter(getActivity());

                ResultCarErrorDetail result = httpAdapter.getStackerErrorDetail(errorNo);
                Message msg = getStackerErrorListHandler.obtainMessage();
                msg.obj = result;
                getStackerErrorListHandler.sendMessage(msg);

            }
        }).start();



    }



    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * handleMessage runs there and not on the worker thread that sends the message.
     */
    Handler getStackerErrorListHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {

                getActivityMain().endLoading();

                ResultCarErrorDetail result = (ResultCarErrorDetail) msg.obj;
                if (result == null) {
                    Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else {
                    // Logout is checked before the status flag, so a logout reply never shows a
                    // toast or opens the next screen.
                    if (result.isLogout()) {
                        getActivityMain().logoutProce();
                        return;
                    }
                    if (!result.isStatus()) {
                        Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "handleMessage: " + result.getMessage());
                    } else {

                        getActivityMain().goToActivityStackerErrorLayer2(result.getData(),status,userForActivity);


                    }
                }
            } catch (Exception e) {
                // Any exception while handling the reply is only logged, and the screen stays as
                // it was.
                Log.e(TAG, "handleMessage: ", e);
            }
        }
    };


}
