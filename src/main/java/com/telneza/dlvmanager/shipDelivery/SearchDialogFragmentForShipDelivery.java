/*
 * Collects search criteria (station, delivery number, start date and end date) and passes them to
 * the caller through OnConfirmListener when Search is tapped. Typing in the station field filters
 * MainActivity.searchStation into a popup list. Tapping the right-hand icon of the delivery field
 * starts a barcode scan, whose result comes back through onActivityResult. Each date field opens
 * its own date picker. onViewCreated runs initView to look up the views before bindView attaches
 * listeners to them. The dialog cannot be dismissed by back or outside touch, and only the close
 * icon or Search dismisses it.
 */
package com.telneza.dlvmanager.shipDelivery;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.telneza.dlvmanager.MainActivity;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.data.lowTempCageRecord.DataLowTempCageInitStation;
import com.telneza.dlvmanager.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SearchDialogFragmentForShipDelivery extends DialogFragment implements View.OnClickListener {
    private String TAG = getClass().getName();

    private Button searchButton;
    private ImageView closeImageView;
    private TextInputEditText stationNoTextInputEditText, deliveryNoTextInputEditText, startDateTextInputEditText, endDateTextInputEditText;
    private ListPopupWindow listPopupWindow;
    /**
     * Holds the matches currently backing the popup adapter, so an item click can map a list
     * position back to its station. It is replaced on each text change.
     */
    List<DataLowTempCageInitStation> initStationTempList = new ArrayList<>(); // 暫存依輸入篩選出的廠區資料

    public static SearchDialogFragmentForShipDelivery newInstance() {
        SearchDialogFragmentForShipDelivery fragment = new SearchDialogFragmentForShipDelivery();
        // An empty arguments bundle; nothing is read back from it here.
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off dismissal by the back button and by touching outside. The close and search
        // paths set it back to true before calling dismiss.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_search_for_ship_delivery, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        bindView();
    }

    private void initView(View view) {
        closeImageView = (ImageView) view.findViewById(R.id.close_imageview);
        searchButton = (Button) view.findViewById(R.id.search_button);
        stationNoTextInputEditText = view.findViewById(R.id.station_no_textinputedittext);
        deliveryNoTextInputEditText = view.findViewById(R.id.delivery_no_textinputedittext);
        startDateTextInputEditText = view.findViewById(R.id.start_date_textinputedittext);
        endDateTextInputEditText = view.findViewById(R.id.end_date_textinputedittext);

    }

    private void bindView() {
        closeImageView.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        //廠區編號自動完成
        listPopupWindow = new ListPopupWindow(getContext(), null, R.attr.listPopupWindowStyle, R.style.myListPopupWindow);
        listPopupWindow.setAnchorView(stationNoTextInputEditText);
        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Log.d(TAG, "onItemClick: ");
                // setText fires onTextChanged at once, which rebuilds initStationTempList and may
                // reopen the popup. The clear and dismiss that follow run after that and close it
                // again. selectAll highlights the chosen text so the next typing replaces it.
                stationNoTextInputEditText.setText(initStationTempList.get(position).toString());
                stationNoTextInputEditText.selectAll();
                initStationTempList.clear();
                listPopupWindow.dismiss();
            }
        });

        //開啟相機
        final IntentIntegrator scan = IntentIntegrator.forSupportFragment(this);
        deliveryNoTextInputEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Reacts only when the finger lifts. Index 2 of getCompoundDrawables is the right
                // drawable, and a touch whose x falls within that drawable's width from the right
                // edge starts the scanner and consumes the event. For a 600 px field with a 48 px
                // icon, x of 552 or more scans, while x of 551 falls through to normal editing. A
                // right drawable is expected in the layout.
                if (event.getAction() == MotionEvent.ACTION_UP) {   //判斷使用者是真的有按下
                    if (event.getX() >= (deliveryNoTextInputEditText.getWidth() - deliveryNoTextInputEditText.getCompoundDrawables()[2].getBounds().width())) {//判斷按下的位置是否在圖片的有效點擊範圍之內
                        //啟動掃描器
                        scan.initiateScan();
                        return true;
                    }
                }

                return false;
            }
        });

        stationNoTextInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d(TAG, "onTextChanged: ");
                // Every edit, including a setText from code, filters the list again and shows or
                // hides the popup.
                showListPopUpWindow();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //預設時間
        startDateTextInputEditText.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        endDateTextInputEditText.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));

        //起訖時間
        final Calendar myCalendar = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // DatePicker months are 0-based like Calendar.MONTH, so monthOfYear goes in
                // unchanged; month index 2 is formatted as "03".
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "yyyy-MM-dd";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.TAIWAN);

                startDateTextInputEditText.setText(sdf.format(myCalendar.getTime()));
            }

        };

        startDateTextInputEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {    //防呆，避免快速點兩下
                    return;
                }

                // Opens the picker on myCalendar's current day and sends the chosen date to the
                // start-date listener.
                new DatePickerDialog(getContext(), date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });


        final Calendar myCalendar2 = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener date2 = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar2.set(Calendar.YEAR, year);
                myCalendar2.set(Calendar.MONTH, monthOfYear);
                myCalendar2.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "yyyy-MM-dd";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.TAIWAN);

                endDateTextInputEditText.setText(sdf.format(myCalendar2.getTime()));
            }

        };

        endDateTextInputEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {    //防呆，避免快速點兩下
                    return;
                }

                new DatePickerDialog(getContext(), date2, myCalendar2
                        .get(Calendar.YEAR), myCalendar2.get(Calendar.MONTH),
                        myCalendar2.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    /**
     * 掃QRCODE回來刷新UI
     *
     * @param requestCode 請求代碼
     * @param resultCode  結果代碼
     * @param data        回傳的資料
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // parseActivityResult returns null when requestCode is not the scanner's. A non-null
        // result with null contents means the scan was cancelled; otherwise the scanned text fills
        // the delivery number field.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() == null) {
                Log.d(this.getClass().getSimpleName(), "Cancelled from activity");
            } else {
                Log.d(this.getClass().getSimpleName(), "Scanned from activity: " + result.getContents());
                deliveryNoTextInputEditText.setText(result.getContents());
            }
        } else {
            // Handles a requestCode that did not match by parsing from resultCode and data alone.
            // It fills the field only when contents were found.
            IntentResult scanResult = IntentIntegrator.parseActivityResult(resultCode, data);
            if (scanResult.getContents() != null) {
                deliveryNoTextInputEditText.setText(scanResult.getContents());
            } else {
                Log.d(this.getClass().getSimpleName(), "The barcode not found.");
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (Utils.isFastDoubleClick()) {    //防呆，避免快速點兩下
            return;
        }
        switch (view.getId()) {
            case R.id.close_imageview:
                setCancelable(true);
                dismiss();
                break;
            case R.id.search_button:
                // When no listener has been set, Search does nothing and the dialog stays open.
                if (onConfirmListener != null) {

                    // Keeps only the text before the first "/". For example, " A01/North " trims
                    // to "A01/North" and yields "A01". Text without a slash is passed whole, and
                    // an empty field gives "". The other three values are passed untrimmed.
                    String stationNo = stationNoTextInputEditText.getText().toString().trim().split("/", -1)[0];
                    String deliverNo = deliveryNoTextInputEditText.getText().toString();
                    String startDate = startDateTextInputEditText.getText().toString();
                    String endDate = endDateTextInputEditText.getText().toString();
                    onConfirmListener.onSearch(stationNo, deliverNo, startDate, endDate);
                    setCancelable(true);
                    dismiss();
                }
                break;
        }
    }

    //顯示廠區自動完成的下拉視窗
    private void showListPopUpWindow() {
        // Filters on the trimmed text and binds the matches to a new adapter. The popup is shown
        // only when at least one station matches.
        initStationTempList = getStation(stationNoTextInputEditText.getText().toString().trim());
        ArrayAdapter<DataLowTempCageInitStation> adapterConType = new ArrayAdapter<DataLowTempCageInitStation>(getContext(), android.R.layout.simple_spinner_dropdown_item, initStationTempList);
        listPopupWindow.setAdapter(adapterConType);
        if (initStationTempList.size() > 0) {
            listPopupWindow.show();
        } else {
            listPopupWindow.dismiss();
        }


    }

    //從MainActivity.searchStation取得搜尋廠區資料，並由contains指令來縮小範圍
    private List<DataLowTempCageInitStation> getStation(String station) {
        List<DataLowTempCageInitStation> temp = new ArrayList<>();
        // An empty field yields no matches, so clearing the text closes the popup.
        if (stationNoTextInputEditText.length() == 0) {
            return temp;
        }
        for (DataLowTempCageInitStation item : MainActivity.searchStation) {
            // Matches case-insensitively on a substring of either the station code or the name, so
            // "a0" matches the code "A01". Matches keep the order of MainActivity.searchStation.
            if (item.getStation_cd().toUpperCase().contains(station.toUpperCase()) || item.getStation_name().toUpperCase().contains(station.toUpperCase())) {
                temp.add(item);
            }
        }
        return temp;
    }


    /**
     * The caller must set this before Search is tapped, or the criteria are never delivered.
     */
    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    private OnConfirmListener onConfirmListener;

    public interface OnConfirmListener {
        /**
         * Receives the station code, the delivery number and the start and end date field text, in
         * that order.
         */
        void onSearch(String stationNo, String deliverNo, String startTime, String endTime);
    }

}
