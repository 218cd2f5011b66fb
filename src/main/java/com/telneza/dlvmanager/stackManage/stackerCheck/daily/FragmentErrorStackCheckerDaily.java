/*
 * Shows a recorded daily check read-only from a DataCarCheck passed in the arguments. The header
 * shows the car type as the title, the station key from the login data, today's date, the car
 * number and the reporter. The first two finishcheckdata entries fill a before list and an after
 * list. When either adapter reports an abnormal click, FragmentErrorStackCheckerReport opens with
 * the list number (0 or 1), the item index and the whole data object, so that screen can find the
 * same item.
 */
package com.telneza.dlvmanager.stackManage.stackerCheck.daily;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.telneza.dlvmanager.BaseFragment;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.adapter.stackerCheck.ErrorStackerCheckDailyAdapter;
import com.telneza.dlvmanager.data.LocalSet;
import com.telneza.dlvmanager.data.carCheck.DataCarCheck;
import com.telneza.dlvmanager.utils.Utils;
import com.telneza.dlvmanager.view.MarginItemDecoration;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 顯示異常的日點檢
 * */
public class FragmentErrorStackCheckerDaily extends BaseFragment {

    String TAG = getClass().getName();
    ImageView imgBack;
    TextView txtTitle;
    TextView stationKeyTextView;
    TextView dateTextView;
    TextView carNoTextView;
    TextView userTextview;
    TextInputEditText carNoTextInputEditText;
    RecyclerView beforeRecyclerView;
    RecyclerView afterRecyclerView;
    ErrorStackerCheckDailyAdapter beforeAdapter;
    ErrorStackerCheckDailyAdapter afterAdapter;
    /**
     * Set in onCreate from the arguments and read without a null check in setEvents, so the
     * fragment must be built with newInstance.
     */
    DataCarCheck data;

    /**
     * Stores the data under the key "data", which onCreate reads back.
     */
    public static FragmentErrorStackCheckerDaily newInstance(DataCarCheck data) {
        FragmentErrorStackCheckerDaily fragment = new FragmentErrorStackCheckerDaily();
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            data = (DataCarCheck)args.getSerializable("data");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views and adapters are set up only while rootView is null; later calls return the same
        // view without rebinding.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_error_stacker_check_daily, container,false);
            imgBack = rootView.findViewById(R.id.imgBack);
            txtTitle = rootView.findViewById(R.id.txtTitle);
            stationKeyTextView = rootView.findViewById(R.id.station_key_textview);
            dateTextView = rootView.findViewById(R.id.date_textview);
            carNoTextView = rootView.findViewById(R.id.car_no_textview);
            userTextview = rootView.findViewById(R.id.user_textview);
            carNoTextInputEditText = rootView.findViewById(R.id.car_no_textinputedittext);
            beforeRecyclerView = rootView.findViewById(R.id.before_recyclerview);
            afterRecyclerView = rootView.findViewById(R.id.after_recyclerview);
            setEvents();
        }
        return rootView;
    }

    private void setEvents() {
        txtTitle.setText(data.getCartype());
        LocalSet localSet = new LocalSet(getContext());
        // The station key is taken from the first login data entry, and only when every link of
        // the chain is non-null and the list is not empty.
        if(localSet.getDataLogin() != null && localSet.getDataLogin().getOriginal() != null
                && localSet.getDataLogin().getOriginal().getData() != null && localSet.getDataLogin().getOriginal().getData().size() > 0 && localSet.getDataLogin().getOriginal().getData().get(0).getS_key() != null) {
            stationKeyTextView.setText("站所代號 " + localSet.getDataLogin().getOriginal().getData().get(0).getS_key());
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        // The device's current date is shown, not a date from the check data.
        dateTextView.setText("日期 " + format.format(new Date()));
        // A null car number or reporter appears as the text "null", because of string
        // concatenation.
        carNoTextView.setText("車號 : " + data.getCar_no());
        userTextview.setText("檢查人員 : " + data.getReport_by());

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 防止多次點擊
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                getFragmentManager().popBackStack();
            }
        });

        // Entry 0 of finishcheckdata feeds the before list, and its clicks pass list number 0 so
        // the report screen reads the same entry; finishcheckdata needs at least two entries,
        // because entry 1 is read below.
        beforeAdapter = new ErrorStackerCheckDailyAdapter(getContext(), data.getFinishcheckdata().get(0).getDetail(), new ErrorStackerCheckDailyAdapter.Callback() {
            @Override
            public void onAbnormalClick(int index) {
                addFragmentFromRight(R.id.layoutRoot, FragmentErrorStackCheckerReport.newInstance(0,index,data));
            }
        });
        // Both lists use the same vertical layout and margin decoration.
        beforeRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false));
        beforeRecyclerView.addItemDecoration(new MarginItemDecoration(30,1));
        beforeRecyclerView.setAdapter(beforeAdapter);

        // Entry 1 feeds the after list, and its clicks pass list number 1 together with the tapped
        // index.
        afterAdapter = new ErrorStackerCheckDailyAdapter(getContext(), data.getFinishcheckdata().get(1).getDetail(), new ErrorStackerCheckDailyAdapter.Callback() {
            @Override
            public void onAbnormalClick(int index) {
                addFragmentFromRight(R.id.layoutRoot, FragmentErrorStackCheckerReport.newInstance(1,index,data));
            }
        });
        afterRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false));
        afterRecyclerView.addItemDecoration(new MarginItemDecoration(30,1));
        afterRecyclerView.setAdapter(afterAdapter);
    }
}
