/*
 * Shows the user's message history in a list, loading it on a background thread and rendering it
 * on the main thread through a Handler. The first load shows a loading dialog; later loads come
 * from pull-to-refresh and use only the swipe spinner. Every response stops both indicators, and a
 * logout response hands control to the activity's logout routine. Back presses are forwarded to
 * the Callback.
 */
package com.telneza.dlvmanager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telneza.dlvmanager.adapter.HttpAdapter;
import com.telneza.dlvmanager.adapter.MessageHistoryListAdapter;
import com.telneza.dlvmanager.data.DataMessageHistory;
import com.telneza.dlvmanager.data.ResultMessageHistory;

import java.util.List;

public class FragmentNotify extends BaseFragment {
    LinearLayout layoutMain;
    Callback callback;
    SwipeRefreshLayout swipeRefreshLayout;
    ListView listView;
    /**
     * Null until the first successful load; after that the same list is refilled so the adapter
     * keeps its reference.
     */
    List<DataMessageHistory> workList;
    MessageHistoryListAdapter workAD;

    public void setOnCallBack(Callback callback) {
        this.callback = callback;
    }

    public static FragmentNotify newInstance() {
        FragmentNotify newFragment = new FragmentNotify();
        return newFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_notify, container, false);
            layoutMain = rootView.findViewById(R.id.layoutMain);
            swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
            swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
            listView = rootView.findViewById(R.id.listView);

            // Only the first load shows the dialog; refreshes rely on the swipe spinner.
            getDataThread(true);
            setEvents();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void setEvents() {
        // An empty listener makes the layout clickable, so taps on it are consumed here and do not
        // reach views beneath.
        layoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDataThread(false);
            }
        });
    }

    Handler getDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Both indicators are stopped on every result, even when no dialog was started.
                swipeRefreshLayout.setRefreshing(false);
                getActivityMain().endLoading();
                ResultMessageHistory result = (ResultMessageHistory) msg.obj;
                if (result == null) {
                    Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else if(result.isLogout()){
                    getActivityMain().logoutProce();
                }else if (!result.isStatus()) {
                    Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    // First success builds the adapter; later ones replace the contents in place
                    // and notify it.
                    if (workList == null) {
                        workList = result.getData();
                        workAD = new MessageHistoryListAdapter(getContext(), workList);
                        listView.setAdapter(workAD);
                    } else {
                        workList.clear();
                        workList.addAll(result.getData());
                        workAD.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void getDataThread(boolean showLoadingDialog) {
        if (showLoadingDialog) {
            getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Calls getActivity from the worker thread, so it depends on the fragment still
                // being attached when the thread runs.
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());
                final ResultMessageHistory result = httpAdapter.messageHistory();
                Message msg = getDataHandler.obtainMessage();
                msg.obj = result;
                getDataHandler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    public boolean onBackPressed() {
        // Tells the host about the back press but still returns false, like the base class.
        if (callback != null) {
            callback.onBackPressed();
        }
        return false;
    }

    public interface Callback {
        void onBackPressed();
    }
}
