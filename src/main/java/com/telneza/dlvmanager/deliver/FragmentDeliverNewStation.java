/*
 * Shows and edits the normal cage, low-temperature cage and pallet counts that one delivery order
 * records for a station, then uploads them. newInstance packs the order, an optional existing cage
 * detail, a default station code and a detail count into arguments. onCreateView fills the station
 * fields once and starts getDataThread, which resolves stations from cached PickerSet data and,
 * when a cage detail exists, fetches its saved counts on a worker thread. getDataHandler then
 * builds workList and its adapter. The upload button validates the station and counts, separates
 * the two return rows from the rest and sends everything through sendDataThread; success ends in
 * closeFragment, possibly after a serial-number dialog.
 */
package com.telneza.dlvmanager.deliver;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telneza.dlvmanager.BaseFragment;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.adapter.DlvStationCageListAdapter;
import com.telneza.dlvmanager.adapter.HttpAdapter;
import com.telneza.dlvmanager.data.DataDlvCageDetail;
import com.telneza.dlvmanager.data.DataDlvGet;
import com.telneza.dlvmanager.data.DataDlvInfoDetailArea;
import com.telneza.dlvmanager.data.DataDlvInfoStation;
import com.telneza.dlvmanager.data.DataDlvStationCageRecv;
import com.telneza.dlvmanager.data.DataDlvStationCageSend;
import com.telneza.dlvmanager.data.LocalSet;
import com.telneza.dlvmanager.data.PickerSet;
import com.telneza.dlvmanager.data.ResultBase;
import com.telneza.dlvmanager.data.ResultDlvStationCage;
import com.telneza.dlvmanager.dialog.DialogSendCar;
import com.telneza.dlvmanager.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class FragmentDeliverNewStation extends BaseFragment
{
    ImageView imgBack;
    LinearLayout layoutMain;
    ImageView imgDropdown;
    EditText editDlvCustNo;
    TextView txtDlvCustName;
    TextView txtBack;
    EditText editMemo;
    TextView txtUpload;
    TextView txtErrorReport;
    RecyclerView recyclerView;
    Callback callback;
    /**
     * A non-empty value only tells onCreateView to take the station from the login data. It is
     * then replaced by that login key or by "", and it is cleared when the user picks a station.
     * While it still equals the typed code, checkStation accepts the code without a lookup.
     */
    String defStationCD;

    DlvStationCageListAdapter workAD;
    /**
     * Rows shown in the list and read back on upload. getData is the only place that creates it,
     * so it stays null until getDataHandler has run.
     */
    List<DataDlvStationCageSend> workList;
    /**
     * Station whose code and name fill the header; set by the lookup in getDataThread, by
     * checkStation, or by a pick in showCustSelect.
     */
    DataDlvInfoStation selDataDlvInfoStation = null;
    /**
     * Station whose cust_no equals the order's pick_cust_no; passed to the station picker and to
     * Utils.checkStation.
     */
    DataDlvInfoStation pickStation = null;
    DataDlvGet dataDlvGet;
    DataDlvCageDetail dataDlvCageDetail;
    /**
     * When no default station is given, a value above zero starts with blank station fields and
     * stops the background lookup from choosing a station.
     */
    int detailCount = 0;

    /**
     * closeFragment calls this callback before popping the fragment; it may stay null.
     */
    public void setOnCallBack(Callback _cb)
    {
        callback = _cb;
    }
    /**
     * Values travel in the arguments Bundle so they are there again when the system recreates the
     * fragment. Both data objects must be Serializable; dataDlvCageDetail may be null, meaning no
     * saved cage record yet.
     */
    public static FragmentDeliverNewStation newInstance(String defStationCD, DataDlvGet dataDlvGet, DataDlvCageDetail dataDlvCageDetail, int detailCount)
    {
        FragmentDeliverNewStation newFragment = new FragmentDeliverNewStation();

        Bundle bundle = new Bundle();
        bundle.putInt("detailCount",detailCount);
        bundle.putString("defStationCD",defStationCD);
        bundle.putSerializable("dataDlvGet",dataDlvGet);
        bundle.putSerializable("dataDlvCageDetail",dataDlvCageDetail);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Arguments are read on every call, even when the cached rootView is returned, so
        // defStationCD goes back to the passed value even if an earlier pass replaced it.
        Bundle bundle = getArguments();
        if(bundle != null)
        {
            detailCount = bundle.getInt("detailCount",0);
            defStationCD = bundle.getString("defStationCD","");
            dataDlvGet = (DataDlvGet)bundle.getSerializable("dataDlvGet");
            dataDlvCageDetail = (DataDlvCageDetail)bundle.getSerializable("dataDlvCageDetail");
        }

        // rootView, from BaseFragment, is inflated and wired only the first time; later calls
        // return the same view with its state, and no new load starts.
        if(rootView == null)
        {
            Log.v("dlvlog","onCreateView...");
            rootView = inflater.inflate(R.layout.fragment_deliver_new_station, container, false);
            layoutMain = (LinearLayout)rootView.findViewById(R.id.layoutMain);
            imgBack = (ImageView)rootView.findViewById(R.id.imgBack);
            txtBack = (TextView)rootView.findViewById(R.id.txtBack);
            imgDropdown = (ImageView)rootView.findViewById(R.id.imgDropdown);
            txtUpload = (TextView) rootView.findViewById(R.id.txtEdit);
            editDlvCustNo = (EditText)rootView.findViewById(R.id.editDlvCustNo);
            txtDlvCustName = (TextView)rootView.findViewById(R.id.txtDlvCustName);
            editMemo = (EditText)rootView.findViewById(R.id.editMemo);
            txtErrorReport = (TextView)rootView.findViewById(R.id.txtErrorReport);
            recyclerView=(RecyclerView)rootView.findViewById(R.id.listView);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);

            // Dropdown and error report start hidden; getData shows them once the server says
            // whether editing and error reporting are allowed.
            imgDropdown.setVisibility(View.GONE);
            txtErrorReport.setVisibility(View.INVISIBLE);
            // A non-empty default code only acts as a switch: the shown code becomes the first
            // s_key of the stored login data, or empty if any link of that chain is null or the
            // list is empty.
            if(defStationCD.length() > 0)
            {
                LocalSet localSet = new LocalSet(getContext());
                if(localSet.getDataLogin() != null && localSet.getDataLogin().getOriginal() != null && localSet.getDataLogin().getOriginal().getData() != null && localSet.getDataLogin().getOriginal().getData().size() > 0 && localSet.getDataLogin().getOriginal().getData().get(0).getS_key() != null)
                    defStationCD = localSet.getDataLogin().getOriginal().getData().get(0).getS_key();
                else
                    defStationCD = "";
                editDlvCustNo.setText(defStationCD);
            }
            else
            {
                // With no default station, an order that already has details starts with an empty
                // station so one must be chosen; otherwise the order's delivery customer is
                // prefilled. Example: detailCount 2 gives blank fields, detailCount 0 shows
                // dlv_cust_no and dlv_cust_nm.
                if(detailCount > 0)
                {
                    txtDlvCustName.setText("");
                    editDlvCustNo.setText("");
                } else {
                    txtDlvCustName.setText(dataDlvGet.getDlv_cust_nm());
                    editDlvCustNo.setText(dataDlvGet.getDlv_cust_no());
                }
            }

            // The back label shows the order number, so dataDlvGet must not be null here.
            txtBack.setText(dataDlvGet.getOrd_no());

            // An existing cage detail overrides what was filled above, field by field, only where
            // its value is non-null.
            if(dataDlvCageDetail != null)
            {
                if(dataDlvCageDetail.getStation_cd() != null)
                    editDlvCustNo.setText(dataDlvCageDetail.getStation_cd());
                if(dataDlvCageDetail.getStation_nm() != null)
                    txtDlvCustName.setText(dataDlvCageDetail.getStation_nm());
            }
            // Loading must start here, because workList exists only after its handler has called
            // getData.
            getDataThread();
            setEvents();
        }
        return rootView;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Hides the soft keyboard attached to the code field when the screen is left.
        Utils.setKeyborak(getContext(),false,editDlvCustNo);
    }

    /**
     * Runs on the handler thread with the server result, or with null when there is no saved cage
     * detail or the request returned nothing; null is treated as fully editable with all counts at
     * zero.
     */
    private void getData(ResultDlvStationCage resultDlvStationCage)
    {
        boolean canEdit;
        boolean defaultFlag;    //是否是沒有資料的時候

        if(resultDlvStationCage != null)
        {
            // Only the exact string "1" enables editing. Any other value, null included, hides
            // upload and dropdown and disables memo and code fields, and nothing here turns them
            // back on.
            if(resultDlvStationCage.getDetailcanedit() != null && resultDlvStationCage.getDetailcanedit().equals("1"))
            {
                canEdit=true;
                imgDropdown.setVisibility(View.VISIBLE);
            }
            else
            {
                canEdit=false;
                txtUpload.setVisibility(View.GONE);
                imgDropdown.setVisibility(View.GONE);
                editMemo.setEnabled(false);
                editDlvCustNo.setEnabled(false);
            }

            // Same "1" rule for the error report link, which otherwise stays present but
            // invisible.
            if(resultDlvStationCage.getDetailcanerror() != null && resultDlvStationCage.getDetailcanerror().equals("1"))
            {
                txtErrorReport.setVisibility(View.VISIBLE);
            }
            else
            {
                txtErrorReport.setVisibility(View.INVISIBLE);
            }
            if(resultDlvStationCage.getRemark() != null) editMemo.setText(resultDlvStationCage.getRemark());
        }
        else
        {
            canEdit=true;
            imgDropdown.setVisibility(View.VISIBLE);
        }

        workList= new ArrayList<>();

        // Transport modes CG and TS get one row per cached detail area, each filled by
        // getCageSend. Any other mode gets a single row labelled with the cage string, filled from
        // the first saved data row when there is one.
        if(dataDlvGet.getTrs_mode().equals("CG") || dataDlvGet.getTrs_mode().equals("TS"))
        {
            PickerSet pickerSet = new PickerSet(getContext());
            for (DataDlvInfoDetailArea item : pickerSet.getResultCreateDlvInfo().getDetailarea())
                workList.add(getCageSend(resultDlvStationCage, item));
        } else {
            DataDlvStationCageSend cageSend = new DataDlvStationCageSend();
            cageSend.setOrd_no(dataDlvGet.getOrd_no());
            cageSend.setId(null);
            cageSend.setArea_cd("");
            cageSend.setArea_nm(getString(R.string.txt_cage));
            cageSend.setType("store");
            cageSend.setNormalcage(0);
            cageSend.setLowtempcage(0);
            cageSend.setPallet(0);
            if (resultDlvStationCage != null && resultDlvStationCage.getData() !=null && resultDlvStationCage.getData().size() > 0)
            {
                // Type "none" marks a row backed by a saved server id, while "store" stays on rows
                // with no saved record; getCageSend uses the same convention.
                cageSend.setId("" + resultDlvStationCage.getData().get(0).getId());
                cageSend.setNormalcage(resultDlvStationCage.getData().get(0).getNormalcage());
                cageSend.setLowtempcage(resultDlvStationCage.getData().get(0).getLowtempcage());
                cageSend.setPallet(resultDlvStationCage.getData().get(0).getPallet());
                cageSend.setType("none");
            }
            workList.add(cageSend);
        }

        // Two fixed rows always end the list, with area codes cage_un and cage_re_un; upload
        // recognizes them by these codes and sends their counts as separate fields instead of
        // inside cartList.
        DataDlvInfoDetailArea dataCageItem = new DataDlvInfoDetailArea();
        dataCageItem.setCd("cage_un");
        dataCageItem.setCd_descp(getString(R.string.txt_cage_un));
        dataCageItem.setCd_type("");
        workList.add(getCageSend(resultDlvStationCage, dataCageItem));

        dataCageItem = new DataDlvInfoDetailArea();
        dataCageItem.setCd("cage_re_un");
        dataCageItem.setCd_descp(getString(R.string.txt_cage_re));
        dataCageItem.setCd_type("");
        workList.add(getCageSend(resultDlvStationCage, dataCageItem));

        // True when the screen opened without an existing cage detail.
        defaultFlag = dataDlvCageDetail == null;
        // The adapter is given workList itself, so upload reads whatever values those same item
        // objects hold; the click listener does nothing.
        workAD=new DlvStationCageListAdapter(canEdit, workList, defaultFlag, new DlvStationCageListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(DataDlvStationCageSend item)
            {
            }
        });
        recyclerView.setAdapter(workAD);
    }

    /**
     * Builds one row for targeData, starting with zero counts, null id and type "store". The two
     * return rows are recognized by comparing cd_descp with the localized strings that getData put
     * there, not by cd. Any other area is matched against saved rows by trimmed area_nm, first
     * match wins. Example: a saved row with area_nm " A1 " matches an area whose cd_descp is "A1",
     * copying its id, counts and type "none"; with no match the row keeps zeros.
     */
    private DataDlvStationCageSend getCageSend(ResultDlvStationCage baseData, DataDlvInfoDetailArea targeData)
    {
        DataDlvStationCageSend cageSend = new DataDlvStationCageSend();
        cageSend.setOrd_no(dataDlvGet.getOrd_no());
        cageSend.setArea_cd(targeData.getCd());
        cageSend.setArea_nm(targeData.getCd_descp());
        cageSend.setType("store");
        cageSend.setNormalcage(0);
        cageSend.setLowtempcage(0);
        cageSend.setPallet(0);
        cageSend.setId(null);

        if (baseData != null)
        {
            if(targeData.getCd_descp().equals(getString(R.string.txt_cage_un)))
            {
                cageSend.setNormalcage(baseData.getUn_normalcage());
                cageSend.setLowtempcage(baseData.getUn_lowtempcage());
                cageSend.setPallet(baseData.getUn_pallet());
            }
            else if(targeData.getCd_descp().equals(getString(R.string.txt_cage_re)))
            {
                cageSend.setNormalcage(baseData.getRe_un_normalcage());
                cageSend.setLowtempcage(baseData.getRe_un_lowtempcage());
                cageSend.setPallet(baseData.getRe_un_pallet());
            }
            else
            {
                if (baseData.getData() != null)
                {
                    for (DataDlvStationCageRecv item : baseData.getData())
                    {
                        Log.v("dlvlog", "aa="+item.getArea_nm() + "..." + targeData.getCd_descp());
                        if(item.getArea_nm() != null)
                        {
                            if (item.getArea_nm().trim().equals(targeData.getCd_descp().trim()))
                            {
                                cageSend.setId("" + item.getId());
                                cageSend.setType("none");
                                cageSend.setNormalcage(item.getNormalcage());
                                cageSend.setLowtempcage(item.getLowtempcage());
                                cageSend.setPallet(item.getPallet());
                                break;
                            }
                        }
                    }
                }
            }
        }

        return cageSend;
    }

    private void setEvents()
    {
        // A click listener makes the root view clickable, so taps on empty areas are consumed here
        // instead of passing to views underneath.
        layoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        imgDropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps are dropped, so one tap opens one picker.
                if(Utils.isFastDoubleClick())
                    return;
                Utils.setKeyborak(getActivity(), false, editDlvCustNo);
                showCustSelect();
            }
        });

        txtUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.isFastDoubleClick())
                    return;

                // The station is checked first, which may also update the shown name and
                // selDataDlvInfoStation; then at least one count must be non-zero.
                if(!checkStation())
                    return;
                if(!checkTxt())
                    return;

                String id = "" + dataDlvGet.getId();
                String ord_no = dataDlvGet.getOrd_no();
                // Code and name are taken from the fields at send time, not from
                // selDataDlvInfoStation.
                String station_cd = editDlvCustNo.getText().toString();
                String station_nm = txtDlvCustName.getText().toString();
                String remark = editMemo.getText().toString();
                int un_normalcage = 0;
                int un_lowtempcage = 0;
                int un_pallet = 0;
                int re_un_normalcage = 0;
                int re_un_lowtempcage = 0;
                int re_un_pallet = 0;

                List<DataDlvStationCageSend> cartList = new ArrayList<>();
                // Rows with codes cage_un and cage_re_un become six separate counts; every other
                // row goes to cartList. Each row needs a non-null area code; getData sets "" on
                // the single cage row for that reason.
                for(DataDlvStationCageSend item :workList)
                    if(item.getArea_cd().equals("cage_un"))
                    {
                        un_normalcage = item.getNormalcage();
                        un_lowtempcage = item.getLowtempcage();
                        un_pallet = item.getPallet();
                    }
                    else if(item.getArea_cd().equals("cage_re_un"))
                    {
                        re_un_normalcage = item.getNormalcage();
                        re_un_lowtempcage = item.getLowtempcage();
                        re_un_pallet = item.getPallet();
                    }
                    else
                        cartList.add(item);

                // Arguments follow sendDataThread's parameter order, which is not grouped by
                // prefix; each is passed under its own name, so keep names and positions aligned
                // when changing either signature.
                sendDataThread(id, ord_no, station_cd, station_nm, remark, re_un_pallet, un_lowtempcage, re_un_normalcage, re_un_lowtempcage, un_normalcage, un_pallet, cartList);
            }
        });

        txtErrorReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.isFastDoubleClick())
                    return;
                showErrorReport();
            }
        });

        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.isFastDoubleClick())
                    return;
                getFragmentManager().popBackStack();
            }
        });
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.isFastDoubleClick())
                    return;
                getFragmentManager().popBackStack();
            }
        });
    }

    /**
     * Shows a message and fails when every count in every row is zero.
     */
    private boolean checkTxt()
    {
        if(!checkCount())
        {
            Toast.makeText(getContext(), R.string.msg_cage_all_zero, Toast.LENGTH_LONG).show();
            return false;
        }
       return true;
    }

    /**
     * An empty code fails. A code still equal to defStationCD is accepted without lookup;
     * otherwise Utils.checkStation must resolve it, given pickStation, and on success the shown
     * name becomes the resolved station's cname. On failure the field is focused and its text
     * selected for retyping.
     */
    private boolean checkStation()
    {
        if(editDlvCustNo.getText().toString().length() == 0)
        {
            Toast.makeText(getContext(), R.string.msg_dlv_cust_no_required, Toast.LENGTH_LONG).show();
            return false;
        }
        if(defStationCD.equals(editDlvCustNo.getText().toString()))
            return true;
        DataDlvInfoStation tmp = Utils.checkStation(getContext(), editDlvCustNo.getText().toString(), false, pickStation);
        if(tmp == null)
        {
            Toast.makeText(getContext(), R.string.msg_station_select_error, Toast.LENGTH_LONG).show();
            editDlvCustNo.requestFocus();
            editDlvCustNo.selectAll();
            return false;
        }
        selDataDlvInfoStation = tmp;
        txtDlvCustName.setText(selDataDlvInfoStation.getCname());
        return true;
    }


    /**
     * Returns true at the first row with any positive count; an empty workList gives false.
     * Example: rows (0,0,0) and (0,2,0) give true.
     */
    private boolean checkCount()
    {
        for(DataDlvStationCageSend item: workList)
        {
            if(item.getNormalcage() > 0 || item.getLowtempcage() > 0 || item.getPallet() > 0)
                return true;
        }
        return false;
    }

    /**
     * Opens the station picker from the right, seeded with pickStation. A pick clears defStationCD
     * so that checkStation will validate the new code on upload.
     */
    private void showCustSelect()
    {
        FragmentDeliverStation f = FragmentDeliverStation.newInstance(false, pickStation);
        f.setOnCallBack(new FragmentDeliverStation.Callback()
        {
            @Override
            public void onSelect(DataDlvInfoStation dataDlvInfoStation)
            {
                defStationCD = "";
                selDataDlvInfoStation = dataDlvInfoStation;

                // Posted to the field's message queue, so the code is set after this callback
                // returns, while the name below is set at once.
                editDlvCustNo.post(new Runnable() {
                    @Override
                    public void run() {
                        editDlvCustNo.setText(dataDlvInfoStation.getCust_no());
                    }
                });
                txtDlvCustName.setText(selDataDlvInfoStation.getCname());
            }
        });
        addFragmentFromRight(R.id.layoutLogin, f);
    }

    /**
     * Shows loading, then on a new thread scans the cached stations. pickStation matches
     * pick_cust_no. selDataDlvInfoStation matches defStationCD when that is non-empty; otherwise,
     * with detailCount 0, it matches the cage detail's station_cd or else the order's dlv_cust_no,
     * and with detailCount above 0 none is chosen and the scan stops once pickStation is found.
     * The scan ends early once both are set.
     */
    private void getDataThread()
    {
        getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        new Thread(new Runnable() {
            public void run() {
                ResultDlvStationCage resultDlvStationCage = null;

                PickerSet pickerSet = new PickerSet(getContext());
                for (DataDlvInfoStation item : pickerSet.getResultCreateDlvInfo().getStation())
                {
                    if(item.getCust_no().equals(dataDlvGet.getPick_cust_no()))
                        pickStation = item;
                    if(defStationCD.length() > 0)
                    {
                        if(item.getCust_no().equals(defStationCD))
                            selDataDlvInfoStation = item;
                    } else {
                        if (detailCount == 0)
                        {
                            if(dataDlvCageDetail != null)
                            {
                                if (dataDlvCageDetail.getStation_cd().equals(item.getCust_no()))
                                    selDataDlvInfoStation = item;
                            }
                            else
                            {
                                if (dataDlvGet.getDlv_cust_no().equals(item.getCust_no()))
                                    selDataDlvInfoStation = item;
                            }
                        }
                        else if(pickStation != null)
                        {
                            break;
                        }
                    }
                    if(pickStation != null && selDataDlvInfoStation != null)
                        break;
                }

                // With a saved cage detail, dlvDetail is called with an empty remark, six zero
                // counts and a null list to fetch the saved values; the result may be null.
                // Without a detail, null is posted so getData builds a blank list.
                if(dataDlvCageDetail != null)
                {
                    String id = "" + dataDlvCageDetail.getId();
                    String ord_no = dataDlvCageDetail.getOrd_no();
                    String station_cd = dataDlvCageDetail.getStation_cd();
                    String station_nm = dataDlvCageDetail.getStation_nm();

                    HttpAdapter httpAdapter = new HttpAdapter(getActivity());
                    resultDlvStationCage = httpAdapter.dlvDetail(id, ord_no, station_cd, station_nm, "", 0, 0, 0, 0, 0, 0, null);
                }

                // The result goes through getDataHandler so getData and the view updates run on
                // that handler's thread, not on this worker.
                Message msg = getDataHandler.obtainMessage();
                msg.obj = resultDlvStationCage;
                getDataHandler.sendMessage(msg);
            }
        }).start();
    }
    /**
     * A Handler built with the no-arg constructor uses the Looper of the thread that constructs
     * the fragment; the three handlers here all work this way. getData runs first, then a found
     * station overwrites the fields set in onCreateView, and loading ends last.
     */
    Handler getDataHandler=new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            ResultDlvStationCage resultDlvStationCage = (ResultDlvStationCage)msg.obj;
            getData(resultDlvStationCage);
            if(selDataDlvInfoStation != null)
            {
                txtDlvCustName.setText(selDataDlvInfoStation.getCname());
                editDlvCustNo.setText(selDataDlvInfoStation.getCust_no());
            }
            getActivityMain().endLoading();
        }
    };

    /**
     * Sends the counts and the non-return rows through dlvDetail on a worker thread. Loading is
     * shown first and ended by sendDataHandler.
     */
    private void sendDataThread(final String id, final String ord_no, final String station_cd, final String station_nm, final String remark, final int re_un_pallet, final int un_lowtempcage, final int re_un_normalcage, final int re_un_lowtempcage, final int un_normalcage, final int un_pallet, final List<DataDlvStationCageSend> cartList)
    {
        getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_sending));
        new Thread(new Runnable() {
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());
                ResultDlvStationCage result = httpAdapter.dlvDetail(id, ord_no, station_cd, station_nm, remark, re_un_pallet, un_lowtempcage, re_un_normalcage, re_un_lowtempcage, un_normalcage, un_pallet, cartList);

                Message msg = sendDataHandler.obtainMessage();
                msg.obj = result;
                sendDataHandler.sendMessage(msg);
            }
        }).start();
    }
    /**
     * A null result shows a network error; a logout flag calls logoutProce; a false status shows
     * the server's message and keeps the screen; success with sn_flag "Y", case ignored, opens the
     * serial-number dialog for the returned cage id; any other success closes the screen.
     */
    Handler sendDataHandler=new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            getActivityMain().endLoading();
            ResultDlvStationCage result = (ResultDlvStationCage)msg.obj;
            if(result == null)
            {
                Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
            }
            else
            {
                if(result.isLogout())
                    getActivityMain().logoutProce();
                else
                {
                    if(!result.isStatus())
                        Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                    else
                    {
                        if (result.getSn_flag() != null && result.getSn_flag().equalsIgnoreCase("Y"))
                            showSendCarDialog(result.getCageid() + "", result.getSn_no());
                        else
                            closeFragment();
                    }
                }
            }
        }
    };

    /**
     * Opens the error report from the bottom with the order id as a string and the cage detail,
     * which may be null.
     */
    private void showErrorReport()
    {
        FragmentDeliverErrorReport f = FragmentDeliverErrorReport.newInstance(dataDlvGet.getId()+"", dataDlvCageDetail);
        addFragmentFromBottom(R.id.layoutLogin, f);
    }

    /**
     * Confirm sends the entered number and records it on dataDlvGet; closing then waits for
     * updateSnNoHandler. Cancel closes the screen without sending, after the upload has already
     * succeeded.
     */
    private void showSendCarDialog(final String cageid, final String sn_no)
    {
        DialogSendCar screenDlog =  new DialogSendCar(getActivity(), sn_no, new DialogSendCar.DailogMessageCallBack()
        {
            @Override
            public void onConfirm(String sn_no)
            {
                updateSnNoThread(cageid, sn_no);
                dataDlvGet.setSn_no(sn_no);
            }
            @Override
            public void onCancel() {
                closeFragment();
            }
        }, null,false);
        screenDlog.show();
    }

    /**
     * Sends the serial number for the cage id on a worker thread; loading is shown here and ended
     * by updateSnNoHandler.
     */
    private void updateSnNoThread(final String cageid, final String sn_no)
    {
        getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_sending));
        new Thread(new Runnable() {
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());
                ResultBase result = httpAdapter.updateSnNo(cageid, sn_no);

                Message msg = updateSnNoHandler.obtainMessage();
                msg.obj = result;
                updateSnNoHandler.sendMessage(msg);
            }
        }).start();
    }
    /**
     * Outcomes match sendDataHandler, except that success always closes; on any failure the screen
     * stays open.
     */
    Handler updateSnNoHandler=new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            getActivityMain().endLoading();
            ResultBase result = (ResultBase)msg.obj;
            if(result == null)
            {
                Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
            }
            else
            {
                if(result.isLogout())
                    getActivityMain().logoutProce();
                else
                {
                    if(!result.isStatus())
                        Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                    else
                        closeFragment();
                }
            }
        }
    };

    /**
     * The callback runs before the pop so the opener can refresh before this fragment leaves the
     * back stack.
     */
    private void closeFragment()
    {
        if(callback != null)
            callback.onUpdate();
        getFragmentManager().popBackStack();
    }

    /**
     * Implemented by the opener to learn that the station's data was saved.
     */
    public interface Callback
    {
        void onUpdate();
    }
}
