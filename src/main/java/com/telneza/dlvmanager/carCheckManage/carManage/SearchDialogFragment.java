/*
 * Shows a search dialog that cannot be cancelled, where the user types a car number and a station
 * code, and each field offers a filtered suggestion popup built from lookup lists passed in
 * through newInstance. Every text change in a field reruns its filter over the full list, stores
 * the matches in a temp list, rebuilds the popup adapter from that list, and shows or hides the
 * popup depending on whether any matches exist. Picking a suggestion reads the chosen item from
 * the same temp list by position, so the adapter and the temp list must stay in step. The search
 * button hands both trimmed field values to the listener registered through setOnConfirmListener
 * and then dismisses; without a listener the button does nothing.
 */
package com.telneza.dlvmanager.carCheckManage.carManage;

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
    private String TAG = getClass().getName();
    private ImageView closeImageView;
    private Button searchButton;
    private TextInputEditText carNoTextInputEditText, stationCdTextInputEditText;

    private ListPopupWindow listPopupWindowForCarNo, listPopupWindowForStation;
    private OnConfirmListener onConfirmListener;

    /**
     * Full station lookup list; onCreate replaces this initial empty list with the one stored in
     * the arguments.
     */
    private ArrayList<DataStationLookUp> stationDataList = new ArrayList<>();
    /**
     * Current station matches wrapped by the popup adapter; it is replaced on each text change and
     * read by position on item click.
     */
    private ArrayList<DataStationLookUp> stationDataTempList = new ArrayList<>();
    private ArrayList<String> carNoList = new ArrayList<>();
    private ArrayList<String> carNoTempList = new ArrayList<>();

    /**
     * Packs both lists into the argument bundle as serializables; the casts require callers to
     * pass ArrayList instances, otherwise a ClassCastException is thrown here.
     */
    public static SearchDialogFragment newInstance(List<DataStationLookUp> stationDataList, List<String> carNoList) {
        SearchDialogFragment fragment = new SearchDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("stationDataList", (ArrayList<DataStationLookUp>) stationDataList);
        bundle.putSerializable("carNoList", (ArrayList<String>) carNoList);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the lists back from the arguments, so they are available again when the fragment
        // is recreated from its saved argument bundle.
        stationDataList = (ArrayList<DataStationLookUp>) getArguments().getSerializable("stationDataList");
        carNoList = (ArrayList<String>) getArguments().getSerializable("carNoList");
        // Back presses and outside taps do not dismiss the dialog; only the close and search paths
        // end it, and each of them first re-enables cancelling.
        this.setCancelable(false);
    }

    @NonNull @Override public View onCreateView(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_search, container, false);
        return view;
    }

    @Override public void onViewCreated(@NonNull View view,
        @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        bindView();
    }

    private void initView(View view) {
        closeImageView = view.findViewById(R.id.close_imageview);
        searchButton = view.findViewById(R.id.search_button);
        carNoTextInputEditText = view.findViewById(R.id.car_no_textinputedittext);
        stationCdTextInputEditText = view.findViewById(R.id.station_cd_textinputedittext);
    }

    private void bindView() {
        closeImageView.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        listPopupWindowForStation = new ListPopupWindow(getContext(), null, R.attr.listPopupWindowStyle,
            R.style.myListPopupWindow);
        listPopupWindowForStation.setAnchorView(stationCdTextInputEditText);
        listPopupWindowForStation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "onItemClick: ");
                // Position indexes stationDataTempList, which is the list the current adapter
                // wraps. setText fires the text watcher, which refilters with the chosen code and
                // may reopen the popup; the clear and dismiss that follow empty that fresh match
                // list and close the popup again.
                stationCdTextInputEditText.setText(stationDataTempList.get(position).getStation_cd());
                stationDataTempList.clear();
                listPopupWindowForStation.dismiss();
            }
        });

        stationCdTextInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including the programmatic setText from an item click.
                showListPopUpWindowForStation();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        listPopupWindowForCarNo = new ListPopupWindow(getContext(), null, R.attr.listPopupWindowStyle,
            R.style.myListPopupWindow);
        listPopupWindowForCarNo.setAnchorView(carNoTextInputEditText);
        listPopupWindowForCarNo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "onItemClick: ");
                // Same position contract as the station popup: carNoTempList is the list behind
                // the adapter. The setText below also triggers a refilter before the clear and
                // dismiss.
                carNoTextInputEditText.setText(carNoTempList.get(position));
                carNoTempList.clear();
                listPopupWindowForCarNo.dismiss();
                // After a car is picked, focus moves on to the station field so the user can
                // continue there.
                stationCdTextInputEditText.requestFocus();
            }
        });

        carNoTextInputEditText.addTextChangedListener(new TextWatcher() {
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
     * Refilters on the trimmed field text and rebuilds the adapter around the new match list, so
     * positions in item clicks line up with stationDataTempList.
     */
    private void showListPopUpWindowForStation() {
        //获取卸货地列表
        stationDataTempList = getStationByNoOrName(stationCdTextInputEditText.getText().toString().trim());
        ArrayAdapter<DataStationLookUp> adapter = new ArrayAdapter<>(getContext(),
            android.R.layout.simple_spinner_dropdown_item, stationDataTempList);
        listPopupWindowForStation.setAdapter(adapter);

        // An empty match list, as with blank input, closes the popup instead of showing it empty.
        if (stationDataTempList.size() > 0) {
            listPopupWindowForStation.show();
        } else {
            listPopupWindowForStation.dismiss();
        }
    }

    /**
     * A station matches when its code or its name contains the input as a case-sensitive
     * substring; a null code or name only rules out that side. Empty input returns no stations
     * rather than all of them. Example: input "12" matches code "A123" but not name "b12" if the
     * case differed.
     */
    private ArrayList<DataStationLookUp> getStationByNoOrName(String noOrName) {
        ArrayList<DataStationLookUp> temp = new ArrayList<>();
        if (noOrName.length() == 0) {
            return temp;
        } else {
            for (DataStationLookUp i : stationDataList) {
                if (i.getStation_cd() != null && i.getStation_cd().contains(noOrName) ||
                    i.getStation_name() != null && i.getStation_name().contains(noOrName)) {
                    temp.add(i);
                }
            }
        }
        return temp;
    }

    private void showListPopUpWindowForCarNo() {
        //获取拖车列表
        carNoTempList = getCarNo(carNoTextInputEditText.getText().toString().trim());

        ArrayAdapter<String> adapterConType = new ArrayAdapter<>(getContext(),
            android.R.layout.simple_spinner_dropdown_item, carNoTempList);
        listPopupWindowForCarNo.setAdapter(adapterConType);

        if (carNoTempList.size() > 0) {
            listPopupWindowForCarNo.show();
        } else {
            listPopupWindowForCarNo.dismiss();
        }
    }

    /**
     * Case-insensitive substring match done by upper-casing both sides, so "ab" matches "XAB-1".
     * Empty input gives no suggestions, and each entry in carNoList must be non-null for
     * toUpperCase.
     */
    private ArrayList<String> getCarNo(String carNo) {
        ArrayList<String> temp = new ArrayList<>();
        if (carNo.length() == 0) {
            return temp;
        } else {
            for (String i : carNoList) {
                if (i.toUpperCase().contains(carNo.toUpperCase())) {
                    temp.add(i);
                }
            }
        }
        return temp;
    }

    @Override public void onClick(View v) {
        // Ignores taps that Utils reports as a fast double click, which prevents a second dismiss
        // or a duplicate search.
        if (Utils.isFastDoubleClick()) {
            return;
        }

        int id = v.getId();
        switch (id) {
            case R.id.close_imageview:
                // Turns cancelling back on before dismissing, undoing the setting from onCreate.
                this.setCancelable(true);
                dismiss();
                break;
            case R.id.search_button:
                if (onConfirmListener != null) {
                    String stationCd = stationCdTextInputEditText.getText().toString().trim();
                    String carNo = carNoTextInputEditText.getText().toString().trim();
                    // Either value may be empty; both are sent trimmed and as typed, without being
                    // checked against the lookup lists.
                    onConfirmListener.onSearch(stationCd, carNo);
                    this.setCancelable(true);
                    dismiss();
                }
                break;
        }
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    public interface OnConfirmListener {
        void onSearch(String stationCd, String carNo);
    }
}
