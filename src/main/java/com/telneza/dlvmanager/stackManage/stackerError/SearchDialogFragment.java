/*
 * Shows a search dialog that the user cannot cancel, with a car-number field and a station field;
 * each field has a drop-down of suggestions filtered from lists passed in through newInstance.
 * Typing in a field fires its TextWatcher, which rebuilds that field's filtered temp list, sets it
 * as the popup's adapter and then shows or hides the popup. Picking an item copies it into the
 * field. The search button hands the trimmed station code and car number to the registered
 * OnConfirmListener and closes the dialog, so setOnConfirmListener must be called first for a
 * search to have any effect.
 */
package com.telneza.dlvmanager.stackManage.stackerError;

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

public class SearchDialogFragment extends DialogFragment implements View.OnClickListener {
    private String TAG = this.getClass().getName();

    private ImageView closeImageView;
    private Button searchButton;

    private TextInputEditText carNoTextInputEditText;
    private TextInputEditText stationCdTextInputEditText;

    private ListPopupWindow listPopupWindowForStation;
    /**
     * Full station list from the arguments; stationDataTempList holds the current filtered
     * matches, and popup item clicks index into it.
     */
    private ArrayList<DataStationLookUp> stationDataList = new ArrayList<>();
    private ArrayList<DataStationLookUp> stationDataTempList = new ArrayList<>();

    /**
     * Car numbers from the arguments and, in carNoTempList, the matches currently shown in the
     * car-number popup.
     */
    private ArrayList<String> carNoList = new ArrayList<>();
    private ArrayList<String> carNoTempList = new ArrayList<>();
    private ListPopupWindow listPopupWindowForCarNo;

    private OnConfirmListener onConfirmListener;

    /**
     * Both lists are cast to ArrayList so they can be stored as Serializable, so passing any other
     * List implementation throws ClassCastException here.
     */
    public static SearchDialogFragment newInstance(List<DataStationLookUp> stationDataList, List<String> carNoList) {

        //該(框)物件
        SearchDialogFragment fragment = new SearchDialogFragment();

        // 傳遞 參數
        Bundle bundle = new Bundle();
        bundle.putSerializable("stationDataList", (ArrayList<DataStationLookUp>) stationDataList);
        bundle.putSerializable("carNoList", (ArrayList<String>) carNoList);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces the field initializers with the lists kept in the arguments, so a recreated
        // dialog rebuilds the same data.
        stationDataList = (ArrayList<DataStationLookUp>) getArguments().getSerializable("stationDataList");
        carNoList = (ArrayList<String>) getArguments().getSerializable("carNoList");

        // Back presses and outside taps do not close the dialog; only the close icon and the
        // search button dismiss it.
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

        initView(view);
        bindView();
    }

    private void initView(View view) {
        this.closeImageView = (ImageView) view.findViewById(R.id.close_imageview);
        this.searchButton = (Button) view.findViewById(R.id.search_button);
        this.carNoTextInputEditText = (TextInputEditText) view.findViewById(R.id.car_no_textinputedittext);
        this.stationCdTextInputEditText = (TextInputEditText) view.findViewById(R.id.station_cd_textinputedittext);
    }

    private void bindView() {
        this.closeImageView.setOnClickListener(this);
        this.searchButton.setOnClickListener(this);

        // Popup anchored under the station field; its rows map one to one onto
        // stationDataTempList.
        this.listPopupWindowForStation = new ListPopupWindow(getContext(), null, R.attr.listPopupWindowStyle, R.style.myListPopupWindow);
        this.listPopupWindowForStation.setAnchorView(stationCdTextInputEditText);
        this.listPopupWindowForStation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Log.d(TAG, "onItemClick: ");
                // The chosen item is read before setText, because setText fires onTextChanged
                // synchronously, which replaces stationDataTempList with the matches for the new
                // text and may show the popup again; the clear and dismiss that follow then empty
                // that fresh list and hide the popup.
                stationCdTextInputEditText.setText(stationDataTempList.get(position).getStation_cd());
                stationDataTempList.clear();
                listPopupWindowForStation.dismiss();
            }
        });
        this.stationCdTextInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including the one made by setText after an item click.
                showListPopUpWindowForStation();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        this.listPopupWindowForCarNo = new ListPopupWindow(getContext(), null, R.attr.listPopupWindowStyle, R.style.myListPopupWindow);
        this.listPopupWindowForCarNo.setAnchorView(carNoTextInputEditText);
        this.listPopupWindowForCarNo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Log.d(TAG, "onItemClick: ");
                // Same order as the station picker: read the match, set the text, then clear and
                // dismiss the list that the text change just rebuilt.
                carNoTextInputEditText.setText(carNoTempList.get(position));
                carNoTempList.clear();
                listPopupWindowForCarNo.dismiss();
                // Moves the cursor on to the station field after a car number is chosen.
                stationCdTextInputEditText.requestFocus();
            }
        });
        this.carNoTextInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d(TAG, "onTextChanged: ");
                showListPopUpWindowForCarNo();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * The adapter is rebuilt over the new temp list on each call; an empty result, which includes
     * empty or blank input, hides the popup instead of showing an empty one.
     */
    private void showListPopUpWindowForStation() {
        this.stationDataTempList = getStationByNoOrName(this.stationCdTextInputEditText.getText().toString().trim());

        ArrayAdapter<DataStationLookUp> adapter = new ArrayAdapter<DataStationLookUp>(
                getContext(), android.R.layout.simple_spinner_dropdown_item, this.stationDataTempList);

        listPopupWindowForStation.setAdapter(adapter);
        if (stationDataTempList.size() > 0) {
            listPopupWindowForStation.show();
        } else {
            listPopupWindowForStation.dismiss();
        }
    }

    /**
     * Case-sensitive substring match against either the station code or the station name, skipping
     * null fields. For example, input "12" keeps a station whose code is "A123" even if its name
     * has no "12". Input that is only whitespace is trimmed to empty by the caller and yields no
     * matches.
     */
    private ArrayList<DataStationLookUp> getStationByNoOrName(String noOrName) {
        ArrayList<DataStationLookUp> temp = new ArrayList<>();

        if (noOrName.length() == 0) {
            return temp;
        }

        for (DataStationLookUp i : stationDataList) {
            if (i.getStation_cd() != null && i.getStation_cd().contains(noOrName) ||
                    i.getStation_name() != null && i.getStation_name().contains(noOrName)) {

                temp.add(i);
            }
        }

        return temp;
    }

    private void showListPopUpWindowForCarNo() {

        carNoTempList = getCarNo(carNoTextInputEditText.getText().toString().trim());

        ArrayAdapter<String> adapterConType = new ArrayAdapter<String>(
                getContext(), android.R.layout.simple_spinner_dropdown_item, this.carNoTempList);

        this.listPopupWindowForCarNo.setAdapter(adapterConType);

        if (carNoTempList.size() > 0) {
            this.listPopupWindowForCarNo.show();
        } else {
            this.listPopupWindowForCarNo.dismiss();
        }
    }

    /**
     * Case-insensitive substring match: both sides are upper-cased, so input "ab" matches
     * "XAB-12". Empty input returns an empty list without scanning carNoList.
     */
    private ArrayList<String> getCarNo(String carNo) {
        ArrayList<String> temp = new ArrayList<>();

        if (carNo.length() == 0) {
            return temp;
        }

        for (String i : carNoList) {
            if (i.toUpperCase().contains(carNo.toUpperCase())) {
                temp.add(i);
            }
        }

        return temp;
    }

    @Override
    public void onClick(View view) {
        // Returns early when Utils.isFastDoubleClick reports true, so a rapid second tap does
        // nothing.
        if (Utils.isFastDoubleClick()) {
            return;
        }

        switch (view.getId()) {
            case R.id.close_imageview:
                setCancelable(true);
                dismiss();
                break;
            case R.id.search_button:
                // With no listener set, the tap is ignored and the dialog stays open.
                if (onConfirmListener == null) {
                    return;
                }
                // Both values are trimmed and may be empty; the listener gets whatever the fields
                // hold, whether or not it came from a suggestion.
                String stationCd = this.stationCdTextInputEditText.getText().toString().trim();
                String carNo = this.carNoTextInputEditText.getText().toString().trim();

                onConfirmListener.onSearch(stationCd, carNo);
                setCancelable(true);
                dismiss();
                break;
        }
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    /**
     * Receives the trimmed station code and car number when the search button is tapped.
     */
    public interface OnConfirmListener {
        void onSearch(String stationCd, String carNo);
    }
}
