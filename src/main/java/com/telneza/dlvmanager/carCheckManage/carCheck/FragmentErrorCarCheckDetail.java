/*
 * Shows one car-check record for a single car number: the record and the car number come in
 * through the fragment arguments, and the header shows the station key from the stored login,
 * today's date and the last mileage. A list shows the record's past errors. Two buttons open a
 * report screen and a daily-detail screen, each passed the same DataCarCheck object. Views are
 * bound only on the first onCreateView, and setEvents then fills them and wires the listeners,
 * reading the fields that onCreate restored.
 */
package com.telneza.dlvmanager.carCheckManage.carCheck;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.telneza.dlvmanager.BaseFragment;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.adapter.carCheck.ErrorReportHistoryAdapter;
import com.telneza.dlvmanager.data.LocalSet;
import com.telneza.dlvmanager.data.carCheck.DataCarCheck;
import com.telneza.dlvmanager.utils.Utils;
import com.telneza.dlvmanager.view.MarginItemDecoration;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FragmentErrorCarCheckDetail extends BaseFragment {
    String TAG = getClass().getName();

    ImageView imgBack;
    TextView stationKeyTextView;
    TextView dateTextView;
    TextView lastMileTextView;

    TextInputEditText carNoTextInputEditText;
    TextInputEditText mileTextInputEditText;

    Button reportButton;
    Button detailButton;

    RecyclerView recyclerView;
    ErrorReportHistoryAdapter adapter;

    DataCarCheck data;
    String carNo;


    /**
     * The record is stored as a Serializable and the car number as a string in the arguments
     * Bundle, so both survive the fragment being recreated; onCreate reads them back under the
     * same "data" and "carNo" keys.
     */
    public static FragmentErrorCarCheckDetail newInstance(DataCarCheck data,String carNo) {
        FragmentErrorCarCheckDetail fragment = new FragmentErrorCarCheckDetail();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);
        bundle.putString("carNo", carNo);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            this.data = (DataCarCheck) bundle.getSerializable("data");
            this.carNo = (String) bundle.getString("carNo");

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across calls, so returning to this fragment from the back stack reuses
        // the existing views and does not run setEvents again, which leaves the listeners and
        // adapter attached only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_error_car_check_detail, container, false);

            imgBack = (ImageView) rootView.findViewById(R.id.imgBack);

            stationKeyTextView = (TextView) rootView.findViewById(R.id.station_key_textview);
            dateTextView = (TextView) rootView.findViewById(R.id.date_textview);
            lastMileTextView = (TextView) rootView.findViewById(R.id.last_mile_textview);

            carNoTextInputEditText = (TextInputEditText) rootView.findViewById(R.id.car_no_textinputedittext);
            mileTextInputEditText = (TextInputEditText) rootView.findViewById(R.id.mile_textinputedittext);

            reportButton = (Button) rootView.findViewById(R.id.report_button);
            detailButton = (Button) rootView.findViewById(R.id.detail_button);

            recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

            setEvents();
        }

        return rootView;
    }

    private void setEvents() {
        carNoTextInputEditText.setText(carNo);

        // Stamps the passed car number onto the record before any button can be pressed, so the
        // daily-detail screen gets it even though only the report button re-reads the edit field.
        data.setCar_no(carNo);

        // Concatenating with an empty string turns the mileage value into text whatever its type,
        // so it can be put straight into the field.
        mileTextInputEditText.setText(data.getMilageafter() + "");



        // With no previous mileage, the label keeps whatever text the layout gives it.
        if(data.getMilagebefore() != null){
            lastMileTextView.setText("上一次里程紀錄 " + data.getMilagebefore() + " km");
        }

        LocalSet localSet = new LocalSet(getContext());
        // Every link of the login chain is checked so that a missing login, a missing original, or
        // an empty or null station list leaves the label untouched instead of throwing; only the
        // first entry's key is shown.
        if (localSet.getDataLogin() != null && localSet.getDataLogin().getOriginal() != null &&
                localSet.getDataLogin().getOriginal().getData() != null &&
                localSet.getDataLogin().getOriginal().getData().size() > 0 &&
                localSet.getDataLogin().getOriginal().getData().get(0).getS_key() != null) {
            stationKeyTextView.setText("站所代號 " + localSet.getDataLogin().getOriginal().getData().get(0).getS_key());
        }

        // Uses the device's current date with a four-digit year and two-digit month and day,
        // separated by slashes.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd");
        dateTextView.setText("日期 " + sdf1.format(new Date()));

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repeated fast taps are dropped so the back stack is not popped twice.
                if (Utils.isFastDoubleClick())
                    return;

                getFragmentManager().popBackStack();
            }
        });

        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastDoubleClick())
                    return;

                // Re-reads the car number field, trimmed, so an edit made on this screen reaches
                // the report; because the record object is shared, the daily-detail screen also
                // sees that value after a report click.
                data.setCar_no(carNoTextInputEditText.getText().toString().trim());

                addFragmentFromRight(R.id.layoutRoot, FragmentReportCarCheck.newInstance(data));
            }
        });

        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastDoubleClick())
                    return;

                addFragmentFromRight(R.id.layoutRoot, FragmentErrorCarCheckDaily.newInstance(data));
            }
        });

        // The adapter is handed the record's last-error list directly, and the items are spaced 30
        // apart in a vertical list.
        adapter = new ErrorReportHistoryAdapter(getContext(),data.getLasterror());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new MarginItemDecoration(30, LinearLayoutManager.VERTICAL)); //設定分隔線
        recyclerView.setAdapter(adapter);
    }

}
