/*
 * Shows the finished check items of one DataCarCheck record as a tappable list, under a header
 * with the car type, the station key from the stored login, today's date, the car number and the
 * inspector. The record goes into the arguments Bundle in newInstance and is read back in
 * onCreate. onCreateView inflates the view once and calls setEvents, which needs that record to be
 * set already, so instances must come from newInstance. setEvents fills the header and binds
 * getFinishcheckdata() to the adapter. Tapping a row opens the detail screen for that item, and
 * the back arrow pops the back stack.
 */
package com.telneza.dlvmanager.stackManage.stackerCheck.monthly;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.telneza.dlvmanager.BaseFragment;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.adapter.carCheck.ReportCheckAdapter;
import com.telneza.dlvmanager.data.DataPhotoList;
import com.telneza.dlvmanager.data.LocalSet;
import com.telneza.dlvmanager.data.carCheck.DataCarCheck;
import com.telneza.dlvmanager.database.PhotoEntity;
import com.telneza.dlvmanager.utils.Utils;
import com.telneza.dlvmanager.view.MarginItemDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 已完成檢查項目列表，點選項目進入明細
 * */
public class FragmentErrorStackerCheckMonthly extends BaseFragment {

    /**
     * Set from the arguments in onCreate. setEvents and the row callback both read it.
     */
    DataCarCheck data;

    ImageView imgBack;
    TextView txtTitle;
    TextView stationKeyTextView;
    TextView dateTextView;
    TextView carNoTextView;
    TextView userTextview;
    TextInputEditText carNoTextInputEditText;
    Button sendButton;
    RecyclerView recyclerView;

    ReportCheckAdapter adapter;
    String TAG = getClass().getName();

    /**
     * Static, so every instance of this class shares the same list. onCreate empties it each time
     * an instance is created.
     */
    public static List<DataPhotoList> photoDataList = new ArrayList<>();
    public ArrayList<PhotoEntity> entities = new ArrayList<>();

    // -----------------------------頁面生命週期-----------------------------------//

    public static FragmentErrorStackerCheckMonthly newInstance(DataCarCheck data) {
        FragmentErrorStackerCheckMonthly f = new FragmentErrorStackerCheckMonthly();
        Bundle args = new Bundle();
        // Stored under "data", the same key onCreate reads, so the record survives being passed
        // through the arguments.
        args.putSerializable("data",data);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            data = (DataCarCheck) args.getSerializable("data");
        }
        // Clears the static list shared across instances, so nothing left by an earlier instance
        // carries over.
        photoDataList.clear();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();
        // Logs the whole record as JSON on every resume, including each return from the detail
        // screen.
        Utils.customLogd(new Gson().toJson(data),TAG);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view and its listeners are set up only when no root view exists yet. On a return
        // from the back stack the existing view is reused, and setEvents does not add a second
        // item decoration.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_car_check_daily, container, false);
            imgBack = rootView.findViewById(R.id.imgBack);
            txtTitle = rootView.findViewById(R.id.txtTitle);
            stationKeyTextView = rootView.findViewById(R.id.station_key_textview);
            dateTextView = rootView.findViewById(R.id.date_textview);
            carNoTextView = rootView.findViewById(R.id.car_no_textview);
            userTextview = rootView.findViewById(R.id.user_textview);
            carNoTextInputEditText = rootView.findViewById(R.id.car_no_textinputedittext);
            sendButton = rootView.findViewById(R.id.send_button);
            recyclerView = rootView.findViewById(R.id.recyclerView);

            setEvents();

        }

        return rootView;
    }


    /** 設定事件 */
    private void setEvents() {

        // Hidden, so this screen only shows the record and has no send action.
        sendButton.setVisibility(View.GONE);
        txtTitle.setText(data.getCartype());

        LocalSet localSet = new LocalSet(getContext());
        // Checks each level of the stored login for null and needs at least one data entry. The
        // station key comes from the first entry only, and only when it is non-null. Otherwise the
        // text view keeps its layout text.
        if(  localSet.getDataLogin()!= null
                && localSet.getDataLogin().getOriginal() != null && localSet.getDataLogin().getOriginal().getData() != null && localSet.getDataLogin().getOriginal().getData().size() > 0){
            if(localSet.getDataLogin().getOriginal().getData().get(0).getS_key() != null){
                stationKeyTextView.setText("站所代號 " + localSet.getDataLogin().getOriginal().getData().get(0).getS_key());
            }
        }
        // Uses the device's current date when the view is built, not a date taken from the record.
        dateTextView.setText("日期 " + new SimpleDateFormat("yyyy/MM/dd").format(new Date()));

        carNoTextView.setText("車號 : " + data.getCar_no());
        userTextview.setText("檢查人員 : " + data.getReport_by());

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips taps that come too close together, so a double tap cannot pop the back
                // stack twice.
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                getFragmentManager().popBackStack();
            }
        });


        adapter = new ReportCheckAdapter(getContext(), new ReportCheckAdapter.Callback() {
            @Override
            public void onItemClick(int position) {
                // The position indexes getFinishcheckdata(), the same list bound below. The detail
                // screen therefore opens on the item that was tapped.
                addFragmentFromRight(R.id.layoutRoot, FragmentErrorStackerCheckMonthlyDetail.newInstance(data,position));
            }
        });
        adapter.setData(data.getFinishcheckdata());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new MarginItemDecoration(30,1));
        recyclerView.setAdapter(adapter);
    }




}
