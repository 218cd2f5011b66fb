/*
 * Shows a list of drivers loaded from the result stored in PickerSet, and lets the user narrow it
 * by area tab and by keyword. Tapping a row hands that driver to a Callback and pops the fragment
 * off the back stack. onCreateView builds the views and loads the stored data, then a worker
 * thread attaches the listeners through getEventHandler after a 500 ms delay. The update button
 * calls HttpAdapter.createDlvInfo on a worker thread and saves a successful result into PickerSet.
 * getDataHandler then reloads the list from that saved copy. areaTypeCd is shared by the area tabs
 * and each adapter getData builds.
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
import com.telneza.dlvmanager.adapter.DlvDriverListAdapter;
import com.telneza.dlvmanager.adapter.HttpAdapter;
import com.telneza.dlvmanager.data.DataDlvInfoDriverData;
import com.telneza.dlvmanager.data.PickerSet;
import com.telneza.dlvmanager.data.ResultCreateDlvInfo;

import java.util.ArrayList;
import java.util.List;

public class FragmentDeliverDriver extends BaseFragment {

    LinearLayout layoutMain;
    ListView listView;
    TextView txtUpdate;
    ImageView imgBack;

    TextView txtAreaNorth;
    TextView txtAreaMiddle;
    TextView txtAreaSouth;
    TextView txtAreaOther;

    ImageView imgClear;
    EditText editKeyword;

    List<DataDlvInfoDriverData> workList;

    /**
     * Area code for the adapter's filter. It starts as "NORTH" to match txtAreaNorth's tag, and
     * setAreaSelect replaces it with the tapped tab's tag.
     */
    String areaTypeCd = "NORTH";

    public void setOnCallBack(Callback _callback) {
        callback = _callback;
    }

    /**
     * May stay null, in which case a row tap only pops the fragment.
     */
    Callback callback;

    public interface Callback {
        void onSelect(DataDlvInfoDriverData value);
    }

    /**
     * getData replaces this on every load; it is null before the first load, which is why
     * setAreaSelect checks it.
     */
    DlvDriverListAdapter workAD;

    // newInstance constructor for creating fragment with arguments
    public static FragmentDeliverDriver newInstance(DataDlvInfoDriverData value) {
        // The given driver is read back in onCreateView so getData can mark its row; a null value
        // marks no row.
        FragmentDeliverDriver fragmentDemo = new FragmentDeliverDriver();
        Bundle args = new Bundle();
        args.putSerializable("dataDlvInfoDriverData", value);
        fragmentDemo.setArguments(args);
        return fragmentDemo;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    DataDlvInfoDriverData dataDlvInfoDriverData;

    /**
     * A no-argument Handler posts to the Looper of the thread that built the fragment. The loading
     * dialog is closed before the result is read, so every response ends it. A null result means a
     * network error toast, and a logout flag calls logoutProce and stops.
     */
    Handler getDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                getActivityMain().endLoading();
                ResultCreateDlvInfo result = (ResultCreateDlvInfo) msg.obj;
                if (result == null)
                    Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                else {
                    if (result.isLogout()) {
                        getActivityMain().logoutProce();
                        return;
                    }
                    if (!result.isStatus())
                        Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                    else {
                        // On success, the worker thread has already saved the result, so getData
                        // rebuilds the list from PickerSet instead of from msg.obj.
                        getData();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    Handler getEventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the handler's Looper rather than the worker thread, so views are touched
            // from the thread that created them.
            setEvents();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // Read on every onCreateView call, even when the existing rootView is reused.
            dataDlvInfoDriverData = (DataDlvInfoDriverData) args.getSerializable("dataDlvInfoDriverData");
        }
        // rootView is kept between calls, so inflating, loading and listener wiring happen only
        // the first time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_deliver_driver, container, false);

            layoutMain = rootView.findViewById(R.id.layoutMain);
            listView = rootView.findViewById(R.id.listView);

            txtUpdate = rootView.findViewById(R.id.txtUpdate);
            imgBack = rootView.findViewById(R.id.imgBack);

            txtAreaNorth = rootView.findViewById(R.id.txtAreaNorth);
            txtAreaMiddle = rootView.findViewById(R.id.txtAreaMiddle);
            txtAreaSouth = rootView.findViewById(R.id.txtAreaSouth);
            txtAreaOther = rootView.findViewById(R.id.txtAreaOther);
            // setAreaSelect copies these tags into areaTypeCd.
            txtAreaNorth.setTag("NORTH");
            txtAreaMiddle.setTag("MIDDLE");
            txtAreaSouth.setTag("SOUTH");
            txtAreaOther.setTag("OT");
            // workAD is still null here, so this only highlights the tab and sets areaTypeCd
            // before getData builds the adapter with it.
            setAreaSelect(txtAreaNorth);

            imgClear = rootView.findViewById(R.id.imgClear);
            editKeyword = rootView.findViewById(R.id.editKeyword);

            getData();
            // The adapter exists now, so this call also passes it the area code and reapplies the
            // keyword filter.
            setAreaSelect(txtAreaNorth);

            getEventThread();
        }
        return rootView;
    }

    private void setEvents() {

        // The empty listener still makes the layout clickable, so it consumes taps that land on
        // it.
        layoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        editKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the workAD field on each keystroke, so filtering uses whichever adapter
                // the latest getData built.
                workAD.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        txtAreaNorth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setAreaSelect(view);
            }
        });

        txtAreaMiddle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setAreaSelect(view);
            }
        });

        txtAreaSouth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setAreaSelect(view);
            }
        });

        txtAreaOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setAreaSelect(view);
            }
        });

        imgClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged, which refilters with an empty keyword.
                editKeyword.setText("");
            }
        });

        txtUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDataThread();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The callback receives the element of workList at tapped position i.
                if (callback != null)
                    callback.onSelect(workList.get(i));

                getFragmentManager().popBackStack();
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
    }

    // 지역선택 함수
    private void setAreaSelect(View txtView) {
        // All four tabs are cleared first so exactly one stays selected.
        txtAreaNorth.setSelected(false);
        txtAreaMiddle.setSelected(false);
        txtAreaSouth.setSelected(false);
        txtAreaOther.setSelected(false);

        txtView.setSelected(true);

        // For example, tapping txtAreaOther sets areaTypeCd to "OT".
        areaTypeCd = txtView.getTag().toString();
        if (workAD != null) {
            workAD.setAreaTypeCd(areaTypeCd);
            // The current keyword is reapplied so area and keyword filtering act together.
            workAD.getFilter().filter(editKeyword.getText().toString());
        }
    }

    private void getDataThread() {
        // The dialog opened here is closed in getDataHandler.
        getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        // The application context is taken on the calling thread for the PickerSet used on the
        // worker thread.
        final Context context = getActivity().getApplicationContext();
        Thread getDataThread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());
                ResultCreateDlvInfo createResult = httpAdapter.createDlvInfo();
                // Only a successful result is saved; a null or failed one leaves the stored data
                // as it was.
                if (createResult != null && createResult.isStatus()) {
                    PickerSet pickerSet = new PickerSet(context);
                    pickerSet.setResultCreateDlvInfo(createResult);
                    pickerSet.saveSet();
                }
                Message msg = getDataHandler.obtainMessage();
                msg.obj = createResult;
                // Sent even when null, so the handler can close the dialog and show the error.
                getDataHandler.sendMessage(msg);
            }
        });
        getDataThread.start();
    }

    private void getEventThread() {
        Thread getEventThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If interrupted, the stack trace is printed and the message is still posted.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Message msg = getEventHandler.obtainMessage();
                getEventHandler.sendMessage(msg);
            }
        });
        getEventThread.start();
    }

    private void getData() {
        // A missing stored result or driver list gives an empty list instead of null.
        PickerSet pickerSet = new PickerSet(getContext());
        if (pickerSet.getResultCreateDlvInfo() != null && pickerSet.getResultCreateDlvInfo().getDriverdata() != null) {
            workList = pickerSet.getResultCreateDlvInfo().getDriverdata();
        } else {
            workList = new ArrayList<>();
        }
        if (dataDlvInfoDriverData != null) {
            for (DataDlvInfoDriverData item : workList) {
                // Only the first item with the same driver code is marked; an item without a
                // driver code is never marked.
                if (item.getDriver_cd() != null && item.getDriver_cd().equals(dataDlvInfoDriverData.getDriver_cd())) {
                    item.setSelected(true);
                    break;
                }
            }
        }
        // A new adapter on every load, filtering workList itself, so a tapped row is workList's
        // row at the same index.
        workAD = new DlvDriverListAdapter(getContext(), workList, areaTypeCd);
        listView.setAdapter(workAD);
        // Filtering at once with the current text keeps the same keyword view after a reload.
        workAD.getFilter().filter(editKeyword.getText().toString());
    }
}
