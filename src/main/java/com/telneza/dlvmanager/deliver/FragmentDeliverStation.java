/*
 * Lets the user pick a delivery station from a list built out of the station data cached in
 * PickerSet, narrowed by rules on station type and by a keyword box. onCreateView builds the view
 * once, fills the list through getData, and starts a worker that waits before a main-thread
 * handler attaches the listeners. The update button downloads fresh data on a worker thread, saves
 * it to PickerSet on success, and hands the result to a main-thread handler that rebuilds the
 * list. Tapping a row passes that station to the Callback and pops this fragment off the back
 * stack.
 */
package com.telneza.dlvmanager.deliver;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telneza.dlvmanager.BaseFragment;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.adapter.DlvStationListAdapter;
import com.telneza.dlvmanager.adapter.HttpAdapter;
import com.telneza.dlvmanager.data.DataDlvInfoStation;
import com.telneza.dlvmanager.data.LocalSet;
import com.telneza.dlvmanager.data.PickerSet;
import com.telneza.dlvmanager.data.ResultCreateDlvInfo;
import com.telneza.dlvmanager.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class FragmentDeliverStation extends BaseFragment{

    /**
     * Receives the tapped station; it is called just before this fragment pops itself, and only if
     * one was set through setOnCallBack.
     */
    public interface Callback {
        void onSelect(DataDlvInfoStation dataDlvInfoStation);
    }

    Callback callback;
    public void setOnCallBack(Callback callback) {
        this.callback = callback;
    }

    ListView listView;
    TextView txtUpdate;
    ImageView imgBack;
    EditText editKeyword;
    ImageView imgClear;
    LinearLayout layoutMain;
    DlvStationListAdapter workAD;
    /**
     * Holds the stations getData kept for this screen; the adapter is built over this same list
     * object.
     */
    List<DataDlvInfoStation> workList;
    DataDlvInfoStation dataDlvInfoStation;
    /**
     * When true, getData skips every type rule and lists all cached stations.
     */
    boolean isStart;

    /**
     * Both values travel in the argument Bundle, which onCreateView reads back; the station may be
     * null.
     */
    public static FragmentDeliverStation newInstance(boolean isStart, DataDlvInfoStation dataDlvInfoStation) {
        FragmentDeliverStation newFragment = new FragmentDeliverStation();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isStart", isStart);
        bundle.putSerializable("dataDlvInfoStation", dataDlvInfoStation);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState){
        // Arguments are read on every call, but the list below is built only the first time, so
        // later calls do not change what is shown.
        Bundle bundle = getArguments();
        if (bundle != null) {
            isStart = bundle.getBoolean("isStart", false);
            dataDlvInfoStation = (DataDlvInfoStation) bundle.getSerializable("dataDlvInfoStation");
        }

        // rootView survives a back-stack round trip, so views, list and listeners are set up once
        // per fragment instance and the same view is returned afterwards.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_deliver_station, container, false);
            layoutMain = (LinearLayout)rootView.findViewById(R.id.layoutMain);
            listView = (ListView)rootView.findViewById(R.id.listView);
            txtUpdate = (TextView) rootView.findViewById(R.id.txtUpdate);
            imgBack = (ImageView) rootView.findViewById(R.id.imgBack);
            imgClear = (ImageView) rootView.findViewById(R.id.imgClear);
            editKeyword = (EditText) rootView.findViewById(R.id.editKeyword);

            getData();

            // Listeners are attached about 500 ms later through getEventHandler, not here; taps in
            // that window do nothing.
            getEventThread();
        }

        return rootView;
    }

    private void setEvents() {
        // Setting a click listener makes the layout clickable, so taps on its empty space are
        // consumed here instead of reaching views behind it.
        layoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // 關鍵字搜尋
        editKeyword.addTextChangedListener(new TextWatcher() {
            // Runs on every keystroke; if getData has not built an adapter yet, typing is ignored
            // here, and getData applies the text when it next runs.
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // 過濾搜尋列表
                if (workAD != null)
                    workAD.getFilter().filter(charSequence);
            }
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        imgClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty sequence, which resets the
                // filter.
                editKeyword.setText("");
            }
        });

        txtUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap that Utils.isFastDoubleClick reports is skipped, so a quick second tap
                // does not start another download thread.
                if (Utils.isFastDoubleClick()) {
                    return;
                }

                getDataThread();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }

                // The station comes from workList at the tapped position; with no callback set the
                // fragment still closes.
                if(callback!=null)
                    callback.onSelect(workList.get(i));
                getFragmentManager().popBackStack();
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }

                getFragmentManager().popBackStack();
            }
        });
    }

    /**
     * Created with the fragment, so handleMessage runs on the looper of the thread that built it;
     * setEvents touches the views from there, not from the sleeping worker.
     */
    Handler getEventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setEvents();
        }
    };

    private void getDataThread() {
        getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        // The application context is taken here, on the calling thread, for the PickerSet save
        // done by the worker.
        final Context context = getActivity().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());
                ResultCreateDlvInfo result = httpAdapter.createDlvInfo();

                // Only a successful result is cached; a failed or null result is still sent on so
                // the handler can report it.
                if (result != null && result.isStatus()) {
                    PickerSet pickerSet = new PickerSet(context);
                    pickerSet.setResultCreateDlvInfo(result);
                    pickerSet.saveSet();
                }

                // The message is sent after saveSet, so getData in the handler reads the newly
                // saved data.
                Message msg = getDataHandler.obtainMessage();
                msg.obj = result;
                getDataHandler.sendMessage(msg);
            }
        }).start();
    }

    private void getEventThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An interruption only prints the trace; the message is still sent and the
                    // listeners are still attached.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Message msg = getEventHandler.obtainMessage();
                getEventHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Rebuilds workList in place with clear() instead of making a new list, and filters it again
     * by the keyword typed.
     */
    private void getData() {
        PickerSet pickerSet = new PickerSet(getContext());
        // With nothing cached the method returns at once, leaving workList and the adapter as they
        // were, which is null on the first run.
        if ( pickerSet.getResultCreateDlvInfo() == null) {
            return;
        }

        LocalSet localSet = new LocalSet(getContext());
        if (workList == null) {
            workList = new ArrayList<>();
        } else {
            workList.clear();
        }

        String UserstationType = localSet.getDataLogin().getOriginal().getUserstation_type();
        // Traced rules: isStart lists every station; a TRANSFER user always sees every station;
        // any other user sees every station only when the passed station is TRANSFER, and
        // otherwise, including when no station was passed, sees only TRANSFER stations. For
        // example, such a user with a non-TRANSFER passed station and three cached stations, two
        // of them TRANSFER, gets those two.
        if (isStart) {
            workList.addAll(pickerSet.getResultCreateDlvInfo().getStation());
        } else {
            if (dataDlvInfoStation == null) {
                if (!UserstationType.equals("TRANSFER")) {
                    // 非轉運站
                    for (DataDlvInfoStation item : pickerSet.getResultCreateDlvInfo().getStation()) {
                        if (item.getCust_type().equals("TRANSFER")) {
                            workList.add(item);
                        }
                    }
                } else {
                    // 轉運站
                    workList.addAll(pickerSet.getResultCreateDlvInfo().getStation());
                }
            } else {
                if (UserstationType.equals("TRANSFER")) {
                    workList.addAll(pickerSet.getResultCreateDlvInfo().getStation());
                } else {
                    if (dataDlvInfoStation.getCust_type().equals("TRANSFER")) {
                        workList.addAll(pickerSet.getResultCreateDlvInfo().getStation());
                    } else {
                        for (DataDlvInfoStation item : pickerSet.getResultCreateDlvInfo().getStation()) {
                            if (item.getCust_type().equals("TRANSFER")) {
                                workList.add(item);
                            }
                        }
                    }
                }
            }
        }

        // A new adapter on every rebuild, so that its filter searches the rebuilt list.
        workAD = new DlvStationListAdapter(getContext(), workList);
        listView.setAdapter(workAD);
        // The keyword already typed is applied again, so a refresh keeps the user's search.
        workAD.getFilter().filter(editKeyword.getText().toString());
    }

    Handler getDataHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try {
                // Loading is ended first, so the dialog closes on every outcome.
                getActivityMain().endLoading();
                ResultCreateDlvInfo result = (ResultCreateDlvInfo) msg.obj;
                // A null result is reported as a network error.
                if (result == null) {
                    Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else {
                    // A logout result hands over to the activity's logout handling and skips the
                    // rest.
                    if (result.isLogout()) {
                        getActivityMain().logoutProce();
                        return;
                    } else if (!result.isStatus()) {
                        Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        // On success the list is rebuilt from the data getDataThread has just
                        // saved to PickerSet.
                        getData();
                    }
                }
            } catch (Exception e) {
                // Any Exception raised while handling the result is printed and swallowed here
                // instead of crashing the app.
                e.printStackTrace();
            }
        }
    };
}
