/*
 * Shows a non-cancelable search dialog with two text fields, car number and station code, each
 * with a drop-down of suggestions filtered from lists passed in through newInstance. Every text
 * change reruns a filter over the full list, stores the matches in a temp list and puts them
 * behind a new adapter for that field's ListPopupWindow; picking a row copies its value into the
 * field. onCreate must read the arguments before onViewCreated runs initView and then bindView,
 * because the watchers filter those lists. Pressing search hands the trimmed text of both fields
 * to the registered OnConfirmListener and closes the dialog.
 */
package com.telneza.dlvmanager.carCheckManage.carError;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.data.carManage.DataStationLookUp;
import com.telneza.dlvmanager.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜尋對話框
 */
public class SearchDialogFragment extends DialogFragment implements View.OnClickListener {

    /* init views*/
    private ImageView closeImageView;
    private Button searchButton;
    private TextInputEditText carNoTextInputEditText ,stationCdTextInputEditText;
    /**
     * One popup is anchored under each field, and both are built in bindView; position i in a
     * popup is index i of the matching temp list below, because that list backs its adapter.
     */
    private ListPopupWindow listPopupWindowForStation;
    private ListPopupWindow listPopupWindowForCarNo;

    // objects
    private String TAG = getClass().getName();
    private OnConfirmListener onConfirmListener;
    /**
     * The full lists are read from the arguments in onCreate, and the temp lists hold only the
     * current matches, which the filter methods replace on each keystroke.
     */
    private ArrayList<DataStationLookUp> stationDataList = new ArrayList<>();
    private ArrayList<DataStationLookUp> stationDataTempList = new ArrayList<>();
    private ArrayList<String> carNoList = new ArrayList<>();
    private ArrayList<String> carNoTempList = new ArrayList<>();

    /**
     * Both lists are cast to ArrayList to go into the Bundle, so a caller must pass ArrayList
     * instances, or the cast throws ClassCastException.
     */
    public static SearchDialogFragment newInstance(List<DataStationLookUp> stationDataList , List<String> carNoList) {
        SearchDialogFragment fragment = new SearchDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("stationDataList",(ArrayList) stationDataList);
        bundle.putSerializable("carNoList",(ArrayList) carNoList);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is non-null only when the fragment was built through newInstance.
        stationDataList = (ArrayList<DataStationLookUp>) getArguments().getSerializable("stationDataList");
        carNoList = (ArrayList<String>) getArguments().getSerializable("carNoList");
        // While not cancelable, the back key and touches outside do not close the dialog, so it is
        // left only through the close icon or the search button.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_search, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first, since bindView attaches listeners and anchors to the views it
        // looks up.
        initView(view);
        bindView();
    }

    /**
     * 初始化view
     */
    private void initView(View view) {
        closeImageView = view.findViewById(R.id.close_imageview);
        searchButton = view.findViewById(R.id.search_button);
        carNoTextInputEditText = view.findViewById(R.id.car_no_textinputedittext);
        stationCdTextInputEditText = view.findViewById(R.id.station_cd_textinputedittext);
    }

    /**
     * 顯示資料
     */
    private void bindView() {
        closeImageView.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        listPopupWindowForStation = new ListPopupWindow(getContext(), null, R.attr.listPopupWindowStyle, R.style.myListPopupWindow);
        listPopupWindowForStation.setAnchorView(stationCdTextInputEditText);
        listPopupWindowForStation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.d(TAG, "onItemClick: ");
                // setText fires the text watcher, which rebuilds stationDataTempList from the
                // chosen code and can reopen the popup; the clear and dismiss that follow empty
                // that rebuilt list and close the popup again.
                stationCdTextInputEditText.setText(stationDataTempList.get(i).getStation_cd());
                stationDataTempList.clear();
                listPopupWindowForStation.dismiss();
            }
        });
        stationCdTextInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each edit, including one made by setText, refilters the list and shows or hides
                // the popup.
                showListPopUpWindowForStation();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        listPopupWindowForCarNo = new ListPopupWindow(getContext(), null, R.attr.listPopupWindowStyle, R.style.myListPopupWindow);
        listPopupWindowForCarNo.setAnchorView(carNoTextInputEditText);
        listPopupWindowForCarNo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.d(TAG, "onItemClick: ");
                carNoTextInputEditText.setText(carNoTempList.get(i));
                carNoTempList.clear();
                listPopupWindowForCarNo.dismiss();
                // After a car number is chosen, focus moves on to the station field.
                stationCdTextInputEditText.requestFocus();
            }
        });
        carNoTextInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Log.d(TAG, "onTextChanged: ");
                showListPopUpWindowForCarNo();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * 顯示選單(編號or代號)
     */
    private void showListPopUpWindowForStation(){
        // The text is trimmed first, so input made only of spaces is treated as empty and yields
        // no matches.
        stationDataTempList = getStationByNoOrName(stationCdTextInputEditText.getText().toString().trim());

        // ArrayAdapter shows each DataStationLookUp through its toString().
        ArrayAdapter<DataStationLookUp> adapter = new ArrayAdapter<DataStationLookUp>(getContext(),
                android.R.layout.simple_spinner_dropdown_item, stationDataTempList);
        listPopupWindowForStation.setAdapter(adapter);

        // The popup is shown only when at least one station matches; otherwise it is dismissed,
        // which also closes one left open by earlier input.
        if(stationDataTempList.size() > 0){
            listPopupWindowForStation.show();
        }else {
            listPopupWindowForStation.dismiss();
        }
    }

    /**
     * 根據編號和名稱，取得站別資料
     *
     * @param noOrName 編號或名稱
     */
    private ArrayList<DataStationLookUp> getStationByNoOrName (String noOrName) {
        ArrayList<DataStationLookUp> temp = new ArrayList<>();
        // Empty input returns no matches instead of the whole list.
        if (noOrName.length() == 0) {
            return temp;
        }
        for (DataStationLookUp i : stationDataList) {
            // The match is case-sensitive and a substring test against either field, so "12"
            // matches both code "A12" and any name containing "12"; stations whose code and name
            // are both null never match.
            if ((i.getStation_cd() != null && i.getStation_cd().contains(noOrName)) ||
                    (i.getStation_name() != null && i.getStation_name().contains(noOrName))) {
                temp.add(i);
            }
        }
        return  temp;
    }
    /**
     * 顯示選單
     */
    private void showListPopUpWindowForCarNo() {
        carNoTempList = getCarNo(carNoTextInputEditText.getText().toString().trim());
        ArrayAdapter<String> adapterConType = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_dropdown_item, carNoTempList);
        listPopupWindowForCarNo.setAdapter(adapterConType);
        if (carNoTempList.size() > 0) {
            listPopupWindowForCarNo.show();
        } else {
            listPopupWindowForCarNo.dismiss();
        }
    }




    /**
     * 取得輸入的車牌
     *
     * @param carNo 輸入車牌
     */
    private ArrayList<String> getCarNo(String carNo) {
        ArrayList<String> temp = new ArrayList<>();
        if (carNo.length() == 0) {
            return temp;
        }
        for (String i : carNoList) {
            // Both sides are upper-cased, so the match ignores case: typing "ab" matches
            // "XAB-123".
            if (i.toUpperCase().contains(carNo.toUpperCase())) {
                temp.add(i);
            }

        }
        return temp;
    }


    @Override
    public void onClick(View view) {

//        防止快點機制
        if (Utils.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.close_imageview: {
                setCancelable(true);
                dismiss();
                break;
            }
            case R.id.search_button: {
                // With no listener set, the search button does nothing and the dialog stays open.
                if (onConfirmListener != null) {
                    String stationCd = stationCdTextInputEditText.getText().toString().trim();
                    String carNo = carNoTextInputEditText.getText().toString().trim();
                    // The values are whatever the fields hold, possibly empty or not taken from
                    // the suggestion lists.
                    onConfirmListener.onSearch(stationCd ,carNo );
                    setCancelable(true);
                    dismiss();
                }
                break;
            }

        }
    }


    /**
     * 按下確定事件
     */
    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }
    /**
     * Receives the trimmed station code and car number when search is pressed; either may be an
     * empty string.
     */
    public interface OnConfirmListener {
        public void onSearch(String stationCd ,String carNo );
    }
}
