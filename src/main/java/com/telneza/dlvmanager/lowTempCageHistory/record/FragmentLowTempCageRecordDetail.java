/*
 * Shows a user's low-temperature cage records and lets them add, edit, delete and send those
 * records. New records are checked in an add form, then saved to the local Room database. Their
 * temporary photos are saved afterwards as photo rows that carry the new record's id. Opening the
 * view starts two background HTTP calls in a chain: the image/word limits first, then the
 * temperature range. Sending works through the stored records one index at a time: count photos,
 * upload, tag the photos with the returned error number, delete the record, then move to the next
 * index. Static fields hold state that outlives one screen, such as the photos gathered for the
 * next record and the last confirmed station.
 */
package com.telneza.dlvmanager.lowTempCageHistory.record;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.telneza.dlvmanager.BaseFragment;
import com.telneza.dlvmanager.MainActivity;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.adapter.HttpAdapter;
import com.telneza.dlvmanager.adapter.LowTempCageRecordDetailAdapter;
import com.telneza.dlvmanager.data.DataPhoto;
import com.telneza.dlvmanager.data.LocalSet;
import com.telneza.dlvmanager.data.ResultErrorNo;
import com.telneza.dlvmanager.data.imgLimit.ResultImgLimit;
import com.telneza.dlvmanager.data.lowTempCageRecord.DataLowTempCageInitStation;
import com.telneza.dlvmanager.data.lowTempCageRecord.DataLowTempCageRecordDetail;
import com.telneza.dlvmanager.data.temperatureRange.DataTemperatureRange;
import com.telneza.dlvmanager.data.temperatureRange.ResultTemperatureRange;
import com.telneza.dlvmanager.database.AppDatabase;
import com.telneza.dlvmanager.database.LowTempCageRecordEntity;
import com.telneza.dlvmanager.database.PhotoEntity;
import com.telneza.dlvmanager.utils.Utils;
import com.telneza.dlvmanager.view.MarginItemDecoration;

import io.reactivex.CompletableObserver;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Hosts must call setCallback before any save, delete, update or send completes, because those
 * success paths call callback.refreshData() directly; only onResume checks the callback for null.
 */
public class FragmentLowTempCageRecordDetail extends BaseFragment {

    String TAG = getClass().getName();
    /**
     * Photos for the record being added. The add button resets this list. Confirm reads its size
     * to set has_error, and insert turns every item that has a bitmap into a PhotoEntity linked to
     * the new record id.
     */
    public static List<DataPhoto> photoData = new ArrayList<>();
    /**
     * Second photo list for the record being added. It is reset with photoData, but only
     * photoData's size decides has_error; items here are stored only if they hold a bitmap.
     */
    public static List<DataPhoto> textData = new ArrayList<>();
    private Callback callback;
    /**
     * Comes from the arguments. "history" hides the bottom button bar, and "new" makes row reports
     * open with type "local". It must not be null, because setEvents calls status.equals on it.
     */
    String status;
    ScrollView addLayout;
    Button addButton,cancelButton,confirmButton,sendButton,reportButton;
    RecyclerView recyclerView;
    LowTempCageRecordDetailAdapter adapter;
    List<DataLowTempCageRecordDetail> data;
    RadioGroup categoryRadioGroup,temperatureRadioGroup,middleRadioGroup,waterProofRadioGroup,leakageRadioGroup;
    RadioButton freezeRadioButton,refrigerateRadioButton,mixedRadioButton,positiveRadioButton,negativeRadioButton,
            middleNormalRadioButton,middleAbNormalRadioButton,waterProofNormalRadioButton,waterProofAbNormalRadioButton,
            leakageNormalRadioButton,leakageAbNormalRadioButton;
    TextView dateTextView,stationKeyTextView;
    TextInputEditText stationTextInputEditText,carNoTextInputEditText,temperatureTextInputEditText,
            palletNumTextInputEditText;
    /**
     * Replaced by a fresh entity each time the add form opens and filled field by field on
     * confirm, so values from a previous record never carry over.
     */
    LowTempCageRecordEntity addEntity = new LowTempCageRecordEntity();
    ListPopupWindow pop;
    /**
     * Station text from the last confirm. It prefills the station field when the add form opens
     * and is reset to empty after a send.
     */
    public static String lastStation = "";
    /**
     * When true at resume, it is cleared first and then triggers exactly one refreshData, so later
     * resumes do not refresh again.
     */
    public static boolean reportBackRefresh = false;
    /**
     * Default used until the limit request succeeds with data; it is passed to the report activity
     * as the "imgLimit" extra.
     */
    private Integer imgLimit = 5;
    /**
     * Default used until the limit request succeeds with data; it is passed to the report activity
     * as the "postwords" extra.
     */
    private Integer postwords = 1;
    /**
     * Stations that currently match the station field. onItemClick indexes this list by position,
     * so it must be the same list given to the popup's adapter.
     */
    private List<DataLowTempCageInitStation> initStationTempList = new ArrayList<>();
    /**
     * Set only when the temperature-range request succeeds with data, and then handed to the row
     * adapter.
     */
    private  DataTemperatureRange tempRange;
    LinearLayout buttomLayout;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback{
        void refreshData();
    }

    /**
     * Stores status in the arguments bundle so it survives the framework re-creating the fragment;
     * onCreate reads it back.
     */
    public static FragmentLowTempCageRecordDetail newInstance(String status) {
        FragmentLowTempCageRecordDetail fragment = new FragmentLowTempCageRecordDetail();
        Bundle bundle = new Bundle();
        bundle.putSerializable("status", status);
        fragment.setArguments(bundle);
        return fragment;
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

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them; use
     * newInstance to supply status.
     */
    public FragmentLowTempCageRecordDetail() {
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();
        //回報後從localData拿資料
        if(callback != null && reportBackRefresh){
            reportBackRefresh = false;
            callback.refreshData();
        }
        // Logs the list last given through setAdapter as JSON; this is null if setAdapter has not
        // been called yet.
        Utils.customLogd(new Gson().toJson(data),TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view is looked up before getImgLimit and setEvents run, because both use these
        // fields right away.
        rootView = inflater.inflate(R.layout.fragment_low_temp_cage_record_detail, container, false);
        addLayout = rootView.findViewById(R.id.add_layout);
        buttomLayout = rootView.findViewById(R.id.bottom_layout);
        freezeRadioButton = rootView.findViewById(R.id.freeze_radio_button);
        refrigerateRadioButton = rootView.findViewById(R.id.refrigerate_radio_button);
        mixedRadioButton = rootView.findViewById(R.id.mixed_radio_button);
        stationTextInputEditText = rootView.findViewById(R.id.station_textinputedittext);
        carNoTextInputEditText = rootView.findViewById(R.id.car_no_textinputedittext);
        temperatureTextInputEditText = rootView.findViewById(R.id.temperature_textinputedittext);
        palletNumTextInputEditText = rootView.findViewById(R.id.pallet_num_textinputedittext);
        positiveRadioButton = rootView.findViewById(R.id.positive_radio_button);
        negativeRadioButton = rootView.findViewById(R.id.negative_abnormal_radio_button);
        middleNormalRadioButton = rootView.findViewById(R.id.middle_partition_normal_radio_button);
        middleAbNormalRadioButton = rootView.findViewById(R.id.middle_partition_abnormal_radio_button);
        waterProofNormalRadioButton = rootView.findViewById(R.id.waterproof_cloth_normal_radio_button);
        waterProofAbNormalRadioButton = rootView.findViewById(R.id.waterproof_cloth_abnormal_radio_button);
        leakageNormalRadioButton = rootView.findViewById(R.id.water_leakage_normal_radio_button);
        leakageAbNormalRadioButton = rootView.findViewById(R.id.water_leakage_abnormal_radio_button);
        reportButton = rootView.findViewById(R.id.report_button);
        cancelButton = rootView.findViewById(R.id.cancel_button);
        confirmButton = rootView.findViewById(R.id.confirm_button);
        addButton = rootView.findViewById(R.id.add_button);
        sendButton = rootView.findViewById(R.id.send_button);
        categoryRadioGroup = rootView.findViewById(R.id.category_radio_group);
        temperatureRadioGroup = rootView.findViewById(R.id.temperature_radio_group);
        middleRadioGroup = rootView.findViewById(R.id.middle_partition_radio_group);
        waterProofRadioGroup = rootView.findViewById(R.id.waterproof_cloth_radio_group);
        leakageRadioGroup = rootView.findViewById(R.id.water_leakage_radio_group);
        stationKeyTextView = rootView.findViewById(R.id.station_key_textview);
        dateTextView = rootView.findViewById(R.id.date_textview);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        getImgLimit(true); //先取的回報圖片字數限制，再取溫度範圍
        setEvents();
        return rootView;
    }

    private void setEvents() {
        // The history view is read-only at this level: the bar holding add, report and send is
        // hidden, and it is never shown again here.
        if (status.equals("history")){
            buttomLayout.setVisibility(View.GONE);
        }

        // The add form starts hidden; the add button shows it, and cancel or a successful save
        // hides it.
        addLayout.setVisibility(View.GONE);
        LocalSet localSet = new LocalSet(getContext());
        // The station key is shown only when the login data has a first entry with a non-null
        // s_key; otherwise the view keeps its layout text.
        if (localSet.getDataLogin() != null &&
                localSet.getDataLogin().getOriginal() != null &&
                localSet.getDataLogin().getOriginal().getData() != null &&
                localSet.getDataLogin().getOriginal().getData().size() > 0 &&
                localSet.getDataLogin().getOriginal().getData().get(0).getS_key() != null){
            stationKeyTextView.setText("站所代號 " + localSet.getDataLogin().getOriginal().getData().get(0).getS_key());
        }
        // The pattern yyyy/MM/dd formats the current day in the device's default time zone when
        // the view is built.
        dateTextView.setText("日期 " + new SimpleDateFormat("yyyy/MM/dd").format(new Date()));

        //籠車來源站所搜尋
        pop = new ListPopupWindow(getContext(), null, R.attr.listPopupWindowStyle, R.style.myListPopupWindow);
        pop.setAnchorView(stationTextInputEditText);
        // Picking a suggestion writes it into the field. setText runs the TextWatcher
        // synchronously, which rebuilds initStationTempList and may reopen the popup. The clear
        // and dismiss that follow then empty that new list and close the popup.
        pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "onItemClick: ");
                stationTextInputEditText.setText(initStationTempList.get(position).toString());
                stationTextInputEditText.selectAll();
                initStationTempList.clear();
                pop.dismiss();
            }
        });
        // Every text change, including the setText calls made by the add button and by
        // onItemClick, filters the stations again and shows or hides the popup.
        stationTextInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d(TAG, "onTextChanged: ");
                showListPopUpWindow();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // Row actions from the adapter are routed to the database methods below. The Long delete
        // here removes the record and then its photos; it is not the int overload used by the send
        // chain.
        adapter = new LowTempCageRecordDetailAdapter(getContext(), status, new LowTempCageRecordDetailAdapter.Callback() {
            @Override
            public void deleteByEntityId(Long id) {
                _deleteLowTempCageRecordEntityById(id);
            }

            @Override
            public void updateEntity(LowTempCageRecordEntity entity) {
                _updateLowTempCageRecordEntity(entity);
            }

            @Override
            public void enterReport(DataLowTempCageRecordDetail data) {
                // The report screen gets the current limits and the row's data. type is "local"
                // for the new-records view and "history" for any other status.
                Intent intent = new Intent(getActivityMain(), ActivityLowTempCageReport.class);
                intent.putExtra("imgLimit",imgLimit);
                intent.putExtra("postwords",postwords);
                intent.putExtra("data",data);
                if(status.equals("new")){
                    intent.putExtra("type","local");
                }else {
                    intent.putExtra("type","history");
                }
                startActivity(intent);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new MarginItemDecoration(30, 1));
        recyclerView.setAdapter(adapter);

        // The early return keeps a form that is already open from being wiped by a second tap.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addLayout.getVisibility() == View.VISIBLE) return;
                // The report screen's static remark and error are cleared so confirm does not
                // attach values from an earlier record.
                ActivityLowTempCageReport.remark = "";
                ActivityLowTempCageReport.error = "";
                photoData = new ArrayList<>();
                textData = new ArrayList<>();
                addEntity = new LowTempCageRecordEntity();
                addLayout.setVisibility(View.VISIBLE);
                // Setting the station text fires the TextWatcher, so a non-empty lastStation can
                // bring up the suggestion popup as the form opens.
                stationTextInputEditText.setText(lastStation);
                carNoTextInputEditText.setText("");
                temperatureTextInputEditText.setText("");
                palletNumTextInputEditText.setText("");
                categoryRadioGroup.clearCheck();
                temperatureRadioGroup.clearCheck();
                middleRadioGroup.clearCheck();
                waterProofRadioGroup.clearCheck();
                leakageRadioGroup.clearCheck();
                // The bottom bar is hidden while the form is open; cancel or confirm shows it
                // again.
                buttomLayout.setVisibility(View.GONE);
                stationTextInputEditText.requestFocus();
            }
        });

        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivityMain(), ActivityLowTempCageReport.class);
                intent.putExtra("imgLimit",imgLimit);
                intent.putExtra("postwords",postwords);
                intent.putExtra("type", "new");
                startActivity(intent);
            }
        });


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addLayout.setVisibility(View.GONE);
                buttomLayout.setVisibility(View.VISIBLE);
            }
        });
        //確定 note:確定後資料存在本地資料庫(LowTempCageRecordEntity)，再將暫存的圖片存到(PhotoEntity)，因為圖例存入時才會獲得資料logton的id
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The car number is normalized in the field itself before any check, so " ab12 "
                // becomes "AB12" and is what gets saved.
                carNoTextInputEditText.setText(carNoTextInputEditText.getText().toString().trim().toUpperCase());
                if (stationTextInputEditText.getText().toString().trim().equals("")){
                    Toast.makeText(getActivity(), "請填入籠車來源站所", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The station must split on "/" into exactly two parts, code then name. For
                // example "A01/North" passes, but "A01" or "A01/North/x" is rejected.
                String []stationArray = stationTextInputEditText.getText().toString().trim().split("/");
                if (stationArray.length != 2){
                    Toast.makeText(getActivity(), "籠車來源站所不存在", Toast.LENGTH_SHORT).show();
                    return;
                }
                boolean stationExistBoolean = false;
                // Linear search of the loaded station list; both code and name must match exactly.
                // MainActivity.lowTempCageInit must already be loaded, or this line throws.
                for (DataLowTempCageInitStation i : MainActivity.lowTempCageInit.getCome_from_station()){
                    if (i.getStation_cd().equals(stationArray[0]) && i.getStation_name().equals(stationArray[1])){
                        stationExistBoolean = true;
                        break;
                    }
                }
                if (!stationExistBoolean){
                    Toast.makeText(getActivity(), "籠車來源站所不存在", Toast.LENGTH_SHORT).show();
                    return;
                }
                addEntity.setStation_cd(stationArray[0]);
                addEntity.setStation_name(stationArray[1]);
                // lastStation is saved as soon as the station passes, before the other checks, so
                // the next form prefills it even if this confirm fails later.
                lastStation = stationTextInputEditText.getText().toString().trim();

                if (carNoTextInputEditText.getText().toString().trim().equals("")){
                    Toast.makeText(getActivity(), "請填入籠車車號", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (temperatureTextInputEditText.getText().toString().trim().equals("")){
                    Toast.makeText(getActivity(), "請填入籠車溫度", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (palletNumTextInputEditText.getText().toString().trim().equals("")){
                    Toast.makeText(getActivity(), "請填入蓄冷板數量", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!freezeRadioButton.isChecked() && !refrigerateRadioButton.isChecked() && !mixedRadioButton.isChecked()){
                    Toast.makeText(getActivity(), "冷凍、冷藏、混籠請擇一", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!positiveRadioButton.isChecked() && !negativeRadioButton.isChecked()){
                    Toast.makeText(getActivity(), "正、負請擇一", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!middleNormalRadioButton.isChecked() && !middleAbNormalRadioButton.isChecked()){
                    Toast.makeText(getActivity(), "中隔板有、無請擇一", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!waterProofNormalRadioButton.isChecked() && !waterProofAbNormalRadioButton.isChecked()){
                    Toast.makeText(getActivity(), "防水布有、無請擇一", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!leakageNormalRadioButton.isChecked() && !leakageAbNormalRadioButton.isChecked()){
                    Toast.makeText(getActivity(), "漏水有、無請擇一", Toast.LENGTH_SHORT).show();
                    return;
                }

                addEntity.setCar_no(carNoTextInputEditText.getText().toString().trim());
                // Three-way choice: freeze gives "freez", refrigerate gives "refrigerate", and
                // otherwise "mix". The earlier check guarantees that one of the three is checked.
                addEntity.setType_cd(freezeRadioButton.isChecked() ? "freez" : refrigerateRadioButton.isChecked() ? "refrigerate" : "mix");
                // The field holds a magnitude and the radio buttons set the sign. "5" with the
                // negative button stores -5. Long.valueOf throws NumberFormatException for text
                // that is not a whole number, such as "3.5".
                addEntity.setTemperature(positiveRadioButton.isChecked() ? Long.valueOf(temperatureTextInputEditText.getText().toString().trim()) : Long.valueOf(temperatureTextInputEditText.getText().toString().trim()) *-1);
                addEntity.setPallet_nums(Long.valueOf(palletNumTextInputEditText.getText().toString().trim()));
                // For these three items the "normal" button maps to "Y" and the other button to
                // "N".
                addEntity.setMiddle_partition(middleNormalRadioButton.isChecked() ? "Y" : "N");
                addEntity.setWaterproof_cloth(waterProofNormalRadioButton.isChecked() ? "Y" : "N");
                addEntity.setWater_leakage(leakageNormalRadioButton.isChecked() ? "Y" : "N");
                // An empty remark from the report screen is stored as null, not as an empty
                // string.
                addEntity.setRemark(ActivityLowTempCageReport.remark.equals("") ? null : ActivityLowTempCageReport.remark);
                addEntity.setReport_time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                // The report error is held as "code/description". Splitting with limit -1 keeps a
                // trailing empty part, so "E1/" gives code "E1" and an empty description.
                if (!ActivityLowTempCageReport.error.equals("")){
                    String []errorArray = ActivityLowTempCageReport.error.split("/", -1);
                    addEntity.setError_cd(errorArray[0]);
                    addEntity.setError_descp(errorArray[1]);
                }

                String user = "";
                LocalSet localSet = new LocalSet(getContext());
                // The user name is stored as null when the login data has none. Send later loads
                // records by this same name, so records saved under one user are not sent for
                // another.
                if (localSet.getDataLogin().getOriginal() != null &&
                        localSet.getDataLogin().getOriginal().getData() != null &&
                        localSet.getDataLogin().getOriginal().getData().size() > 0 &&
                        localSet.getDataLogin().getOriginal().getData().get(0).getName() != null){
                    user = localSet.getDataLogin().getOriginal().getData().get(0).getName();
                }
                addEntity.setUser(user.equals("") ? null : user );
                // has_error is 1 when at least one photo was gathered; the send chain also sets it
                // to 1 if stored photos are found.
                if (photoData.size() > 0){
                    addEntity.setHas_error(1);
                }else{
                    addEntity.setHas_error(0);
                }
                // The insert runs asynchronously. The bottom bar is shown again at once, while the
                // form closes only when the save (and any photo save) succeeds.
                _insertLowTempCageRecord(addEntity);
                buttomLayout.setVisibility(View.VISIBLE);
            }
        });
        //送出 note:送出後透過接口將暫存的資料全部送出，之後再更新後刪除暫存資料
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the upload chain over every stored record for the current user, then
                // clears lastStation so the next add form starts blank.
                _getLowTempCageRecordEntities();
                lastStation = "";
            }
        });
    }

    /**
     * Runs on every keystroke. It builds a new adapter over the new match list and shows the popup
     * only when there is at least one match.
     */
    private void showListPopUpWindow() {
        initStationTempList = getStation(stationTextInputEditText.getText().toString().trim());
        ArrayAdapter<DataLowTempCageInitStation> adapterConType = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, initStationTempList);
        pop.setAdapter(adapterConType);
        if (initStationTempList.size() > 0) pop.show(); else pop.dismiss();
    }

    /**
     * Returns an empty list while the field is empty. Otherwise the match is a case-insensitive
     * substring test on code or name: "ab" matches code "AB12" or a name containing "Ab".
     */
    private List<DataLowTempCageInitStation> getStation(String station){
        List<DataLowTempCageInitStation> temp = new ArrayList<>();
        if (stationTextInputEditText.length() == 0) return temp;
        for(DataLowTempCageInitStation i : MainActivity.lowTempCageInit.getCome_from_station()){
            if (i.getStation_cd().toUpperCase().contains(station.toUpperCase()) ||
                    i.getStation_name().toUpperCase().contains(station.toUpperCase()) ){
                temp.add(i);
            }
        }
        return temp;
    }

    /**
     * Called by the host with freshly loaded rows. The list is kept for the onResume log and
     * handed to the row adapter.
     */
    public void setAdapter(List<DataLowTempCageRecordDetail> data){
        this.data = data;
        adapter.setData(data);
    }

    //獲取圖片數量長度限制
    @SuppressLint("HandlerLeak")
    Handler getImgLimitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                getActivityMain().endLoading();
                ResultImgLimit result = (ResultImgLimit) msg.obj;
                if (result == null) {
                    Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else if (result.isLogout()) {
                    getActivityMain().logoutProce();
                } else if (!result.isStatus()) {
                    Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "handleMessage: " + result.getMessage());
                } else {
                    if (result.getData() != null){
                        // Both limits are replaced only when the response carries data; otherwise
                        // the defaults stay.
                        imgLimit = result.getData().getImglimit();
                        postwords = result.getData().getPostwords();
                    }
                    getTemperatureRangeThread(true);
                }
            } catch (Exception err) {
                Log.e(TAG, "handleMessage: ", err);
            }
        }
    };
    /**
     * The HTTP call runs on a plain thread, and its result, null included, is passed back through
     * the handler, where the UI is updated.
     */
    private void getImgLimit(final boolean showLoadingDialog){
        if (showLoadingDialog) {
            getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());
                ResultImgLimit result = httpAdapter.getLowTempCageImgLimit();
                Message msg = getImgLimitHandler.obtainMessage();
                msg.obj = result;
                getImgLimitHandler.sendMessage(msg);
            }
        }).start();
    }

    //獲取溫度範圍
    @SuppressLint("HandlerLeak")
    Handler getTemperatureRangeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                getActivityMain().endLoading();
                ResultTemperatureRange result = (ResultTemperatureRange) msg.obj;
                if (result == null) {
                    //network error
                    Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else if (result.isLogout()) {
                    getActivityMain().logoutProce();
                } else if (!result.isStatus()) {
                    //error
                    Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "handleMessage: " + result.getMessage());
                } else {
                    if (result.getData() != null){
                        tempRange = result.getData();
                        adapter.setTempRange(tempRange);
                    }
                }
            } catch (Exception err) {
                Log.e(TAG, "handleMessage: ", err);
            }
        }
    };
    /**
     * Same pattern as getImgLimit: blocking HTTP on a new thread, with the result posted to the
     * handler on the main thread.
     */
    private void getTemperatureRangeThread(final boolean showLoadingDialog) {
        if (showLoadingDialog) {
            getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());
                ResultTemperatureRange result = httpAdapter.getTemperatureRange();
                Message msg = getTemperatureRangeHandler.obtainMessage();
                msg.obj = result;
                getTemperatureRangeHandler.sendMessage(msg);
            }
        }).start();
    }



    // insert
    private void _insertLowTempCageRecord(LowTempCageRecordEntity entity) {
        Log.d(TAG, "_insertLowTempCageRecord: " + new Gson().toJson(entity));
        getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppDatabase.getInstance(getContext()).getLowTempCageRecordDao()
                        .insertLowTempCageRecordEntity(entity)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<Long>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onSuccess(Long id) {
                                Log.d(TAG, "onSuccess: id : " + id);
                                // Without photos the save is complete: the loading ends, the form
                                // closes and the host reloads. With photos, those steps wait for
                                // _insertPhotos to complete.
                                if (photoData.size() == 0){
                                    getActivityMain().endLoading();
                                    addLayout.setVisibility(View.GONE);
                                    callback.refreshData();
                                }else {
                                    ArrayList<PhotoEntity> entities = new ArrayList<>();
                                    Log.d(TAG, "onSuccess: photoSize " + photoData.size());
                                    Log.d(TAG, "onSuccess: textDataSize " + textData.size());
                                    // Photo items without a bitmap are skipped, so the photo rows
                                    // can be fewer than photoData plus textData.
                                    for(DataPhoto i : photoData){
                                        if (i.getBitmap() != null){
                                            i.setLowTempCageRecordEntityId(id);
                                            entities.add(i.copyToEntity());
                                        }
                                    }
                                    for(DataPhoto i : textData){
                                        if (i.getBitmap() != null){
                                            i.setLowTempCageRecordEntityId(id);
                                            entities.add(i.copyToEntity());
                                        }
                                    }
                                    _insertPhotos(entities);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.d(TAG, "onError: " + e.getMessage());
                                // If the record save fails, the form stays open with its input so
                                // the user can confirm again.
                                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                                getActivityMain().endLoading();
                            }
                        });
            }
        }).start();
    }
    /**
     * Inserts all photo rows in one call. On completion it does what the no-photo branch of the
     * insert does: end loading, close the form and refresh. On error it only reports the message
     * and ends loading.
     */
    public void _insertPhotos(ArrayList<PhotoEntity> entities) {
        Log.d(TAG, "Enter into _insertPhotos entities.size() : " + entities.size());
        getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        for(PhotoEntity i : entities){
            Log.d(TAG, "_insertPhotos: " + i.toString());
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppDatabase.getInstance(getContext()).getPhotoDao()
                        .insertPhotoEntities(entities)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CompletableObserver() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onComplete() {
                                Log.d(TAG, "onComplete: ");
                                getActivityMain().endLoading();
                                addLayout.setVisibility(View.GONE);
                                callback.refreshData();
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.d(TAG, "onError: " + e.getMessage());
                                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                                getActivityMain().endLoading();
                            }
                        });
            }
        }).start();
    }

    //delete
    public void _deleteLowTempCageRecordEntityById(Long id) {
        Log.d(TAG, "Enter into _deleteLowTempCageRecordEntity id : " + id);
        getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppDatabase.getInstance(getContext()).getLowTempCageRecordDao()
                        .deleteLowTempCageRecordById(id)
                        .andThen(AppDatabase.getInstance(getContext()).getPhotoDao().deletePhotoByLowTempCageId(id))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CompletableObserver() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onComplete() {
                                Log.d(TAG, "onComplete: ");
                                callback.refreshData();
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.d(TAG, "onError: " + e.getMessage());
                                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                                getActivityMain().endLoading();
                            }
                        });
            }
        }).start();
    }
    //update
    public void _updateLowTempCageRecordEntity(LowTempCageRecordEntity entity) {
        Log.d(TAG, "Enter into _updateLowTempCageRecordEntity entity : " + entity.toString());
        getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppDatabase.getInstance(getContext()).getLowTempCageRecordDao()
                        .updateLowTempCageRecordEntity(entity)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CompletableObserver() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onComplete() {
                                Log.d(TAG, "onComplete: ");
                                callback.refreshData();
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.d(TAG, "onError: " + e.getMessage());
                                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                                getActivityMain().endLoading();
                            }
                        });
            }
        }).start();
    }
    //get
    List<DataLowTempCageRecordDetail> createDatas = new ArrayList<>();
    /**
     * Loads the current user's records, copies each into upload data, and starts the chain at
     * index 0. With no records it only ends the loading.
     */
    private void _getLowTempCageRecordEntities() {
        Log.d(TAG, "Enter into _getLowTempCageRecordEntities");
        createDatas.clear();
        String user = "";
        LocalSet localSet = new LocalSet(getContext());
        if (localSet.getDataLogin().getOriginal() != null &&
                localSet.getDataLogin().getOriginal().getData() != null &&
                localSet.getDataLogin().getOriginal().getData().size() > 0 &&
                localSet.getDataLogin().getOriginal().getData().get(0).getName() != null){
            user = localSet.getDataLogin().getOriginal().getData().get(0).getName();
        }
        getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_login));
        AppDatabase.getInstance(getContext()).getLowTempCageRecordDao()
                .getLowTempCageRecordEntities(user)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<LowTempCageRecordEntity>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                    @Override
                    public void onSuccess(List<LowTempCageRecordEntity> lowTempCageRecordEntities) {
                        Log.d(TAG, "Enter into _getLowTempCageRecordEntities size() : " + lowTempCageRecordEntities.size());
                        for (LowTempCageRecordEntity entity : lowTempCageRecordEntities){
                            createDatas.add(entity._copyToData());
                        }
                        Log.d(TAG, "Enter into createDatas size() : " + createDatas.size());
                        if(createDatas.size() == 0){
                            getActivityMain().endLoading();
                        }else {
                            _getPhotoEntities(0);
                        }

                    }
                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "onError: " + e.getMessage());
                        Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        getActivityMain().endLoading();
                    }
                });
    }

    /**
     * Step one for a record: if it has stored photos, has_error is forced to 1 before upload. A
     * database error stops the whole chain at this index.
     */
    private void _getPhotoEntities(int index) {
        Log.d(TAG, "Enter into _getPhotoEntities index : " + index);
        getActivityMain().startLoading(getResources().getString(R.string.msg_dialog_title_login));
        AppDatabase.getInstance(getActivityMain()).getPhotoDao()
                .getPhotoEntitiesByLowTempCageId(createDatas.get(index).getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<PhotoEntity>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                    @Override
                    public void onSuccess(List<PhotoEntity> entities) {
                        Log.d(TAG, "Enter into _getPhotoEntities size() : " + entities.size());
                        if (entities.size() > 0){
                            createDatas.get(index).setHas_error(1);
                        }
                        createLowTempCageDataThread(true,index);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "onError: " + e.getMessage());
                        Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        getActivityMain().endLoading();
                    }
                });
    }

    @SuppressLint("HandlerLeak")
    Handler createLowTempCageDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                getActivityMain().endLoading();
                ResultErrorNo result = (ResultErrorNo) msg.obj;
                if (result == null) {
                    //network error
                    Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else if (result.isLogout()) {
                    getActivityMain().logoutProce();
                } else if (!result.isStatus()) {
                    //error
                    Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "handleMessage: " + result.getMessage());
                } else {
                    if (result.getData() != null){
                        _updatePhotoErrorNoByLowTempCageRecordEntityId(result.getData().getError_no(),msg.arg1);
                    }
                }
            } catch (Exception err) {
                Log.e(TAG, "handleMessage: ", err);
            }
        }
    };
    /**
     * Uploads the record at index on a plain thread and posts the result, along with the index, to
     * the handler above.
     */
    private void createLowTempCageDataThread(final boolean showLoadingDialog,final int index) {
        Log.d(TAG, "createLowTempCageDataThread: index : " + index);
        if (showLoadingDialog) {
            getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());
                ResultErrorNo result = httpAdapter.createLowTempCageData(createDatas.get(index));
                Message msg = createLowTempCageDataHandler.obtainMessage();
                msg.arg1 = index;
                msg.obj = result;
                createLowTempCageDataHandler.sendMessage(msg);
            }
        }).start();
    }


    /**
     * Tags this record's photo rows with the error number from the server. Completion and error
     * both go on to delete the record, so a failed tag does not stall the chain.
     */
    private void _updatePhotoErrorNoByLowTempCageRecordEntityId(String errorNo, int index) {
        Log.d(TAG, "Enter into _updatePhotoErrorNoByLowTempCageRecordEntityId index : " + index + " error_no : " + errorNo);
        getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppDatabase.getInstance(getContext()).getPhotoDao()
                        .updateErrorNoByLowTempCageRecordEntityId(errorNo,createDatas.get(index).getId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CompletableObserver() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onComplete() {
                                Log.d(TAG, "onComplete: ");
                                _deleteLowTempCageRecordEntityById(index);
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.d(TAG, "onError: " + e.getMessage());
                                _deleteLowTempCageRecordEntityById(index);
                            }
                        });
            }
        }).start();
    }

    /**
     * The int overload used by send. It deletes only the record row at index; its photo rows stay,
     * now carrying the error number. Success and error both move on to the next index.
     */
    public void _deleteLowTempCageRecordEntityById(int index) {
        Log.d(TAG, "Enter into _deleteLowTempCageRecordEntity index : " + index);
        getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppDatabase.getInstance(getContext()).getLowTempCageRecordDao()
                        .deleteLowTempCageRecordById(createDatas.get(index).getId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CompletableObserver() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onComplete() {
                                Log.d(TAG, "onComplete: ");
                                // With three records the chain runs for indexes 0, 1 and 2. After
                                // 2, 3 < 3 is false, so the activity's photo step runs and the
                                // host reloads.
                                if (index+1 < createDatas.size()){
                                    _getPhotoEntities(index+ 1);
                                }else {
                                    getActivityMain().endLoading();
                                    getActivityMain()._getPhotosForLowTempCage();
                                    callback.refreshData();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.d(TAG, "onError: " + e.getMessage());
                                if (index+1 < createDatas.size()){
                                    _getPhotoEntities(index + 1);
                                }else {
                                    getActivityMain().endLoading();
                                    getActivityMain()._getPhotosForLowTempCage();
                                    callback.refreshData();
                                }
                            }
                        });
            }
        }).start();
    }
}
