/*
 * Shows the start of a car check for one car and asks the driver for the current mileage. The
 * screen shows the car number, the last recorded mileage, the station code, today's date and the
 * car's past error reports. newInstance packs the check data and car number into the arguments,
 * onCreate reads them back, and onCreateView builds the view once and calls setEvents to fill it.
 * The start button checks the typed mileage against the previous reading and the limits in the
 * data. If it fits, the button opens FragmentCarCheckDaily with the same data object.
 * checkMileByCarNo and its handler run a server-side check that leads to the same screen on
 * success.
 */
package com.telneza.dlvmanager.carCheckManage.carCheck;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.telneza.dlvmanager.adapter.HttpAdapter;
import com.telneza.dlvmanager.adapter.carCheck.ErrorReportHistoryAdapter;
import com.telneza.dlvmanager.data.DataOriginalData;
import com.telneza.dlvmanager.data.LocalSet;
import com.telneza.dlvmanager.data.ResultBase;
import com.telneza.dlvmanager.data.carCheck.DataCarCheck;
import com.telneza.dlvmanager.utils.Utils;
import com.telneza.dlvmanager.view.MarginItemDecoration;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FragmentCarCheckDetail extends BaseFragment {
    String TAG = this.getClass().getName();

    String carNo;
    /**
     * Set from the arguments in onCreate. setEvents reads data without a null check, so the
     * fragment must be created through newInstance.
     */
    DataCarCheck data;

    ImageView imgBack;
    TextView stationKeyTextView, dateTextView, lastMileTextView;
    TextInputEditText carNoTextInputEditText, mileTextInputEditText;
    Button startButton;

    RecyclerView recyclerView;
    ErrorReportHistoryAdapter adapter;

    public static FragmentCarCheckDetail newInstance(DataCarCheck data, String carNo) {
        FragmentCarCheckDetail newFragment = new FragmentCarCheckDetail();
        Bundle bundle = new Bundle();
        // DataCarCheck must be Serializable to go into the Bundle. The arguments Bundle also lets
        // the values survive fragment recreation.
        bundle.putSerializable("data", data);
        bundle.putString("carNo", carNo);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if(bundle != null){
            data = (DataCarCheck) bundle.getSerializable("data");
            carNo = bundle.getString("carNo");
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            //載入view
            rootView = inflater.inflate(R.layout.fragment_car_check_detail, container, false);

            //取得畫面元件
            imgBack = rootView.findViewById(R.id.imgBack);
            stationKeyTextView = rootView.findViewById(R.id.station_key_textview);
            dateTextView = rootView.findViewById(R.id.date_textview);
            lastMileTextView = rootView.findViewById(R.id.last_mile_textview);
            carNoTextInputEditText = rootView.findViewById(R.id.car_no_textinputedittext);
            mileTextInputEditText = rootView.findViewById(R.id.mile_textinputedittext);
            startButton = rootView.findViewById(R.id.start_button);
            recyclerView = rootView.findViewById(R.id.recyclerView);

            //事件
            setEvents();
        }

        return rootView;
    }

    private void setEvents() {
        carNoTextInputEditText.setText(carNo);

        if(data.getMilagebefore()!=null){
            // The last reading is shown only when the data carries one; otherwise the label keeps
            // its layout default.
            lastMileTextView.setText("上一次里程紀錄 "+data.getMilagebefore()+" km");
        }

        LocalSet sp = new LocalSet(getContext());
        // Each level of the stored login data is checked for null, and the list for at least one
        // entry, before the station key of the first entry is read.
        if ((sp.getDataLogin() != null) && (sp.getDataLogin().getOriginal() != null) && (sp.getDataLogin().getOriginal().getData() != null) && (sp.getDataLogin().getOriginal().getData().size() > 0) && (((DataOriginalData) sp.getDataLogin().getOriginal().getData().get(0)).getS_key()!=null)) {
            stationKeyTextView.setText("站所代號 " + ((DataOriginalData) sp.getDataLogin().getOriginal().getData().get(0)).getS_key());
        }

        // Today's date on the device, in its default time zone, formatted as four-digit year,
        // month and day.
        dateTextView.setText("日期 " + new SimpleDateFormat("yyyy/MM/dd").format(new Date()));

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Utils.isFastDoubleClick())return;
                getFragmentManager().popBackStack();
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Utils.isFastDoubleClick())return;
                // Input that is empty or only whitespace stops here with a prompt.
                if (mileTextInputEditText.getText().toString().trim().equals("")) {
                    Toast.makeText(getActivity(), "請填入里程數", Toast.LENGTH_SHORT).show();
                } else {
                    // data is updated before the range checks, so a rejected entry still leaves
                    // its car number and mileage in data.
                    data.setCar_no(carNoTextInputEditText.getText().toString().trim());
                    data.setMilageafter(new BigDecimal(mileTextInputEditText.getText().toString().trim()));

                    // The checks run in order and the first match wins. Example with previous 1000
                    // and milagelimit 300: 1000 or less is rejected as not above the last reading,
                    // anything over the total limit is rejected next, 1001 to 1300 opens the daily
                    // check, and 1301 or more gets the abnormal mileage message.
                    if(data.getMilagebefore()!=null && new BigDecimal(mileTextInputEditText.getText().toString().trim()).compareTo(data.getMilagebefore())<=0){
                        Toast.makeText(getContext(), "里程數不可以低於或等於上次里程數!", Toast.LENGTH_SHORT).show();
                    }
                    else if(new BigDecimal(mileTextInputEditText.getText().toString().trim()).compareTo(data.getTotallimit())>0){
                        Toast.makeText(getContext(), "里程數已超過上限", Toast.LENGTH_SHORT).show();
                    }
                    else if(data.getMilagebefore()==null || ((new BigDecimal(mileTextInputEditText.getText().toString().trim()).compareTo(data.getMilagebefore()))>=0 && (new BigDecimal(mileTextInputEditText.getText().toString().trim()).compareTo(data.getMilagebefore().add(new BigDecimal(data.getMilagelimit().longValue())))<=0))){
                        addFragmentFromRight(R.id.layoutRoot, FragmentCarCheckDaily.newInstance(data));
                    }
                    else{
                        Toast.makeText(getContext(), "里程數異常", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // The history rows come from data.getLasterror() and are spaced by MarginItemDecoration in
        // a vertical list.
        adapter = new ErrorReportHistoryAdapter(getContext(), data.getLasterror());

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new MarginItemDecoration(30, 1));
        recyclerView.setAdapter(adapter);
    }

    Handler getCarCheckItemHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                getActivityMain().endLoading();

                ResultBase result = (ResultBase) msg.obj;
                if (result == null) {
                    Toast.makeText(getActivity(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else {
                    if (result.isLogout()) {
                        //登出，滾回登入畫面
                        getActivityMain().logoutProce();
                    } else {
                        if (!result.isStatus()) {
                            Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                            Log.d(TAG, "handleMessage: " + result.getMessage());
                        } else {
                            // Passes data as it is; this path does not copy the typed car number
                            // or mileage into it.
                            addFragmentFromRight(R.id.layoutRoot, FragmentCarCheckDaily.newInstance(data));
                        }
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "handleMessage: ", ex);
            }
        }
    };

    private void checkMileByCarNo(boolean showLoadingDialog) {
        if (showLoadingDialog) {
            getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                //向server端要求資料
                HttpAdapter httpAdapter = new HttpAdapter(getActivity());
                // The trimmed car number and mileage are read from the input fields on the worker
                // thread when the request is built.
                ResultBase result = httpAdapter.checkMileByCarNo(carNoTextInputEditText.getText().toString().trim(), mileTextInputEditText.getText().toString().trim());

                //將結果回傳給主執行緒
                Message msg = getCarCheckItemHandler.obtainMessage();
                msg.obj = result;
                getCarCheckItemHandler.sendMessage(msg);
            }
        }).start();
    }
}
