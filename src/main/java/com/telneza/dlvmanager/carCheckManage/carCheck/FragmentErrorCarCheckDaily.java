/*
 * Shows one finished daily check of a vehicle, passed in as a DataCarCheck, and lists its finished
 * check data vertically. The record itself supplies the car type, car number and inspector name,
 * and only the station key comes from stored login data. When the adapter reports an abnormal
 * click for a row, FragmentErrorCarCheckReport opens for that row's index with the same record.
 * The back button pops this fragment.
 */
package com.telneza.dlvmanager.carCheckManage.carCheck;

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
import com.telneza.dlvmanager.adapter.carCheck.ErrorCheckDailyAdapter;
import com.telneza.dlvmanager.data.LocalSet;
import com.telneza.dlvmanager.data.carCheck.DataCarCheck;
import com.telneza.dlvmanager.utils.Utils;
import com.telneza.dlvmanager.view.MarginItemDecoration;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FragmentErrorCarCheckDaily extends BaseFragment {

    ImageView imgBack;
    TextView txtTitle, stationKeyTextView, dateTextView, carNoTextView, userTextview;
    TextInputEditText carNoTextInputEditText;
    RecyclerView recyclerView;

    ErrorCheckDailyAdapter adapter;

    DataCarCheck data;

    String TAG = getClass().getName();

    /**
     * data must be Serializable; setEvents reads it without null checks, so the fragment needs
     * these arguments before its view is built.
     */
    public static FragmentErrorCarCheckDaily newInstance(DataCarCheck data) {
        FragmentErrorCarCheckDaily newFragment = new FragmentErrorCarCheckDaily();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            data = (DataCarCheck) bundle.getSerializable("data");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflation and wiring run only once; a reused fragment returns its existing rootView
        // without calling setEvents again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_error_car_check_daily, container, false);

            imgBack = rootView.findViewById(R.id.imgBack);
            txtTitle = rootView.findViewById(R.id.txtTitle);
            stationKeyTextView = rootView.findViewById(R.id.station_key_textview);
            dateTextView = rootView.findViewById(R.id.date_textview);
            carNoTextView = rootView.findViewById(R.id.car_no_textview);
            userTextview = rootView.findViewById(R.id.user_textview);
            carNoTextInputEditText = rootView.findViewById(R.id.car_no_textinputedittext);
            recyclerView = rootView.findViewById(R.id.recyclerView);

            setEvents();
        }

        return rootView;
    }

    private void setEvents() {
        txtTitle.setText(data.getCartype());
        LocalSet localSet = new LocalSet(getContext());
        if (localSet.getDataLogin() != null && localSet.getDataLogin().getOriginal() != null && localSet.getDataLogin().getOriginal().getData() != null
                && localSet.getDataLogin().getOriginal().getData().size() > 0) {
            // Only the station key is taken from the stored login data, and it is shown only when
            // the whole chain is non-null, the list is non-empty and the first record's key is
            // present.
            if (localSet.getDataLogin().getOriginal().getData().get(0).getS_key() != null)
                stationKeyTextView.setText("站所代號 " + localSet.getDataLogin().getOriginal().getData().get(0).getS_key());
        }
        dateTextView.setText("日期 " + new SimpleDateFormat("yyyy/MM/dd").format(new Date()));
        carNoTextView.setText("車號 : " + data.getCar_no());
        // Unlike the report screen, the inspector shown here is the record's reporter, not the
        // logged-in user.
        userTextview.setText("檢查人員 : " + data.getReport_by());

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                getFragmentManager().popBackStack();
            }
        });

        adapter = new ErrorCheckDailyAdapter(getContext(), data.getFinishcheckdata(), new ErrorCheckDailyAdapter.Callback() {
            @Override
            public void onAbnormalClick(int index) {
                // The report fragment receives the whole record plus the clicked row index, and it
                // is added over R.id.layoutRoot.
                addFragmentFromRight(R.id.layoutRoot, FragmentErrorCarCheckReport.newInstance(index, data));
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // The decoration is added once inside the run-once setup, so spacing does not build up
        // when the view is reused.
        recyclerView.addItemDecoration(new MarginItemDecoration(30, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);
    }
}
