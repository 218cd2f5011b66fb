/*
 * Shows the entry screen for one stacker check. It receives a DataStackerCheck with a daily and a
 * monthly part, plus a car number, through its arguments. It fills the header with the station
 * key, today's date, the previous hours and the current hours, and lists the daily part's last
 * errors. The daily, monthly and report buttons each copy the edited car number into the daily or
 * monthly part and pass that part to the next fragment on R.id.layoutRoot. Each part's
 * showcheckview flag decides whether its button opens the entry form or the result view, and
 * whether the hours field can be edited. The daily entry path checks the hours against the
 * previous reading and a limit before moving on.
 */
package com.telneza.dlvmanager.stackManage.stackerCheck;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.telneza.dlvmanager.BaseFragment;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.adapter.carCheck.ErrorReportHistoryAdapter;
import com.telneza.dlvmanager.data.LocalSet;
import com.telneza.dlvmanager.data.stackerCheck.DataStackerCheck;
import com.telneza.dlvmanager.stackManage.stackerCheck.daily.FragmentErrorStackCheckerDaily;
import com.telneza.dlvmanager.stackManage.stackerCheck.daily.FragmentStackerCheckDaily;
import com.telneza.dlvmanager.stackManage.stackerCheck.monthly.FragmentErrorStackerCheckMonthly;
import com.telneza.dlvmanager.stackManage.stackerCheck.monthly.FragmentStackerCheckMonthly;
import com.telneza.dlvmanager.stackManage.stackerCheck.report.FragmentReportStackerCheck;
import com.telneza.dlvmanager.utils.Utils;
import com.telneza.dlvmanager.view.MarginItemDecoration;
import com.telneza.dlvmanager.view.RemindDialogFragment;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FragmentStackerCheckDetail extends BaseFragment {

    /**
     * Log tag holding the runtime class name, so a subclass logs under its own name.
     */
    String TAG = getClass().getName();
    ImageView imgBack;
    TextView stationKeyTextView;
    TextView dateTextView;
    TextView lastMileTextView;
    TextInputEditText carNoTextInputEditText;
    TextInputEditText mileTextInputEditText;
    Button dailyButton;
    Button monthlyButton;
    Button reportButton;
    RecyclerView recyclerView;
    ErrorReportHistoryAdapter adapter;
    /**
     * Car number from the arguments, used only as the starting text of the editable car number
     * field.
     */
    String carNo;
    /**
     * Set in onCreate and read without a null check in setEvents, so the fragment must be created
     * through newInstance.
     */
    DataStackerCheck data;

    /**
     * Packs the check data and car number under the keys "data" and "carNo", which onCreate reads
     * back; arguments are kept when the system recreates the fragment.
     */
    public static FragmentStackerCheckDetail newInstance(DataStackerCheck data , String no) {
        FragmentStackerCheckDetail fragment = new FragmentStackerCheckDetail();
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        args.putString("carNo", no);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments both data and carNo stay null.
        if (args != null) {
            data = (DataStackerCheck)args.getSerializable("data");
            carNo = args.getString("carNo");
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are found and listeners bound only while rootView is null, so later calls, such as
        // on returning from a pushed fragment, return the same view without running setEvents
        // again.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_stacker_check_detail, container,false);
            imgBack = rootView.findViewById(R.id.imgBack);
            stationKeyTextView = rootView.findViewById(R.id.station_key_textview);
            dateTextView = rootView.findViewById(R.id.date_textview);
            lastMileTextView = rootView.findViewById(R.id.last_mile_textview);
            carNoTextInputEditText = rootView.findViewById(R.id.car_no_textinputedittext);
            mileTextInputEditText = rootView.findViewById(R.id.mile_textinputedittext);
            dailyButton  = rootView.findViewById(R.id.daily_button);
            monthlyButton = rootView.findViewById(R.id.monthly_button);
            reportButton = rootView.findViewById(R.id.report_button);
            recyclerView = rootView.findViewById(R.id.recyclerView);
            setEvents();
        }
        return rootView;
    }

    private void setEvents() {

        carNoTextInputEditText.setText(carNo);
        // Prefills the hours from milageafter unless it is null or its intValue is 0; intValue
        // drops the fraction, so 0.5 also leaves the field empty.
        mileTextInputEditText.setText(data.getDaily().getMilageafter() != null && (data.getDaily().getMilageafter().intValue() != 0) ? data.getDaily().getMilageafter() + "" : "");
        // When showcheckview is false the hours field is locked and the daily button leads to
        // FragmentErrorStackCheckerDaily; while it is true the report button is hidden, so the
        // report is only reachable in the false case.
        if(!data.getDaily().getShowcheckview()){
            mileTextInputEditText.setFocusable(false);
            dailyButton.setText("查看日點檢明細");
        } else {
            reportButton.setVisibility(View.GONE);
        }
        if(!data.getMonthly().getShowcheckview()){
            monthlyButton.setText("查看月點檢明細");
        }

        // When milagebefore is null the previous hours label keeps its layout text.
        if (data.getDaily().getMilagebefore() != null) {
            lastMileTextView.setText("上一次累計時數 " + data.getDaily().getMilagebefore() + " H");
        }

        LocalSet localSet = new LocalSet(getContext());
        // The station key comes from the first login data entry and is shown only when every link
        // of the chain is non-null and the list is not empty.
        if(localSet.getDataLogin() != null && localSet.getDataLogin().getOriginal() != null
                && localSet.getDataLogin().getOriginal().getData() != null && localSet.getDataLogin().getOriginal().getData().size() > 0 && localSet.getDataLogin().getOriginal().getData().get(0).getS_key() != null) {
            stationKeyTextView.setText("站所代號 " + localSet.getDataLogin().getOriginal().getData().get(0).getS_key());
        }

        // The device's current date is shown, not a date taken from the check data.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        dateTextView.setText("日期 " + format.format(new Date()));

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
        dailyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 防止多次點擊
                if (Utils.isFastDoubleClick()) {
                    return;
                }

                // Copies the trimmed car number into the daily part before either branch, so
                // whichever screen opens next gets the edited value.
                data.getDaily().setCar_no(carNoTextInputEditText.getText().toString().trim());

                if(data.getDaily().getShowcheckview()) {
                    /**
                     * 點檢尚未打,帶到點檢頁去
                     * */

                    if(mileTextInputEditText.getText().toString().trim().equals("")){
                        Toast.makeText(getActivity(),"請填入時數",Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // milageafter is stored before the range checks below, so refused or
                    // unconfirmed hours still remain in the daily data; the text must parse as a
                    // BigDecimal.
                    data.getDaily().setMilageafter(new BigDecimal(mileTextInputEditText.getText().toString().trim()));

                    // With no previous reading there is nothing to compare against, so the entry
                    // form opens directly.
                    if(data.getDaily().getMilagebefore() == null) {
                        addFragmentFromRight(R.id.layoutRoot, FragmentStackerCheckDaily.newInstance(data.getDaily()));
                    } else if(new BigDecimal(mileTextInputEditText.getText().toString().trim()).compareTo(data.getDaily().getMilagebefore()) < 0) {
                        Toast.makeText(getContext(),"時數不可以低於上次時數!",Toast.LENGTH_SHORT).show();
                    } else if (new BigDecimal(mileTextInputEditText.getText().toString().trim()).compareTo(data.getDaily().getMilagebefore()) >= 0 &&
                            new BigDecimal(mileTextInputEditText.getText().toString().trim()).compareTo(data.getDaily().getMilagebefore().add(new BigDecimal(data.getDaily().getMilagelimit().longValue()))) <= 0) {
                        // Reached when previous ≤ hours ≤ previous + limit, with the limit cut to
                        // a whole number by longValue; for example, previous 100 and limit 8.5
                        // give 100 to 108, so 108 opens the form, 99 is refused and 109 asks for
                        // confirmation.
                        addFragmentFromRight(R.id.layoutRoot, FragmentStackerCheckDaily.newInstance(data.getDaily()));
                    } else {
                        // Hours above the range open a confirm dialog; confirming opens the entry
                        // form, while cancelling does nothing and leaves this screen showing.
                        RemindDialogFragment dialogFragment = RemindDialogFragment.newInstance("時數異常，是否繼續?");
                        dialogFragment.setOnConfirmListener(new RemindDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConFirm() {
                                addFragmentFromRight(R.id.layoutRoot, FragmentStackerCheckDaily.newInstance(data.getDaily()));
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        dialogFragment.show(getFragmentManager(),dialogFragment.getClass().getName());
                    }
                } else {
                    // When daily entry is closed, the button opens the daily result view instead
                    // of the form.
                    addFragmentFromRight(R.id.layoutRoot, FragmentErrorStackCheckerDaily.newInstance(data.getDaily()));
                }
            }
        });
        monthlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 防止多次點擊
                if (Utils.isFastDoubleClick()) {
                    return;
                }

                data.getMonthly().setCar_no(carNoTextInputEditText.getText().toString().trim());
                // The monthly path has no hours check; showcheckview alone chooses between the
                // entry form and the result view.
                if(data.getMonthly().getShowcheckview()) {
                    /**
                     * 點檢尚未打,帶到點檢頁去
                     * */
                    addFragmentFromRight(R.id.layoutRoot, FragmentStackerCheckMonthly.newInstance(data.getMonthly()));

                } else {
                    addFragmentFromRight(R.id.layoutRoot, FragmentErrorStackerCheckMonthly.newInstance(data.getMonthly()));
                }
            }
        });
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 防止多次點擊
                if (Utils.isFastDoubleClick()) {
                    return;
                }

                // The report uses the daily part, with the car number refreshed from the field as
                // the other buttons do.
                data.getDaily().setCar_no(carNoTextInputEditText.getText().toString().trim());
                addFragmentFromRight(R.id.layoutRoot, FragmentReportStackerCheck.newInstance(data.getDaily()));
            }
        });

        // Lists the daily part's lasterror entries vertically with a margin decoration.
        adapter = new ErrorReportHistoryAdapter(getContext(),data.getDaily().getLasterror());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false));
        recyclerView.addItemDecoration(new MarginItemDecoration(30,1));
        recyclerView.setAdapter(adapter);
    }
}
