/*
 * Lets the user type a car number and a station code and passes both trimmed values to a listener.
 * Each field shows a popup of suggestions that filters as the user types. The full lists arrive in
 * the arguments bundle and are read in onCreate. Each keystroke rebuilds a temporary match list
 * that backs the popup's adapter, and tapping a suggestion copies it into the field. The dialog
 * cannot be cancelled until the close icon or the search button dismisses it, and the search
 * button does nothing until setOnConfirmListener has been called.
 */
package com.telneza.dlvmanager.stackManage.stackerManage;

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
    private TextInputEditText carNoTextInputEditText;
    private TextInputEditText stationCdTextInputEditText;
    /**
     * Full station list from the arguments. stationDataTempList holds the current matches and
     * backs the station popup, so a popup position indexes into it.
     */
    private ArrayList<DataStationLookUp> stationDataList = new ArrayList<>();
    private ArrayList<DataStationLookUp> stationDataTempList = new ArrayList<>();
    /**
     * Full car number list. carNoTempList plays the same role for the car popup.
     */
    private ArrayList<String> carNoList = new ArrayList<>();
    private ArrayList<String> carNoTempList = new ArrayList<>();
    private ListPopupWindow listPopupWindowForCarNo, listPopupWindowForStation;
    private OnConfirmListener onConfirmListener;

    /**
     * Both lists are cast to ArrayList for the bundle, so callers must pass ArrayList instances or
     * the cast throws ClassCastException.
     */
    public static SearchDialogFragment newInstance(List<DataStationLookUp> stationDataList, List<String> carNoList) {
        SearchDialogFragment fragment = new SearchDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("stationDataList", (ArrayList<DataStationLookUp>) stationDataList);
        bundle.putSerializable("carNoList", (ArrayList<String>) carNoList);
        fragment.setArguments(bundle);
        return fragment;
    }

    public SearchDialogFragment() {
    }

    /**
     * The casts are unchecked because getSerializable returns Serializable. setCancelable(false)
     * stops back presses and outside touches from closing the dialog.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stationDataList = (ArrayList<DataStationLookUp>) getArguments().getSerializable("stationDataList");
        carNoList = (ArrayList<String>) getArguments().getSerializable("carNoList");
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_search, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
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

        //站編 autocomplete
        listPopupWindowForStation = new ListPopupWindow(getContext(), null, R.attr.listPopupWindowStyle, R.style.myListPopupWindow);
        listPopupWindowForStation.setAnchorView(stationCdTextInputEditText);
        listPopupWindowForStation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.d(TAG, "onItemClick: ");
                // setText fires the TextWatcher synchronously, which rebuilds stationDataTempList
                // from the full code and may show the popup again. Clearing the list afterwards
                // empties the adapter backed by it, and dismiss hides the popup, so the suggestion
                // does not come back after a pick.
                stationCdTextInputEditText.setText(stationDataTempList.get(i).getStation_cd());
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
                // Runs on every edit, including programmatic setText, so the suggestions always
                // follow the current text.
                showListPopUpWindowForStation();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        listPopupWindowForCarNo = new ListPopupWindow(getContext(), null, R.attr.listPopupWindowStyle, R.style.myListPopupWindow);
        listPopupWindowForCarNo.setAnchorView(carNoTextInputEditText);
        listPopupWindowForCarNo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.d(TAG, "onItemClick: ");
                // Uses the same order as the station popup: setText re-runs the filter, then the
                // list is cleared and the popup dismissed. Focus then moves to the station field
                // so it is filled next.
                carNoTextInputEditText.setText(carNoTempList.get(i));
                carNoTempList.clear();
                listPopupWindowForCarNo.dismiss();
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

    private void showListPopUpWindowForStation() {
        // Filters on the trimmed text. An empty result dismisses the popup instead of showing an
        // empty list.
        stationDataTempList = getStationByNoOrName(stationCdTextInputEditText.getText().toString().trim());
        // ArrayAdapter renders each DataStationLookUp through its toString(), so that is the text
        // the user sees in the popup.
        ArrayAdapter<DataStationLookUp> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, stationDataTempList);
        listPopupWindowForStation.setAdapter(adapter);
        if (stationDataTempList.size() > 0) {
            listPopupWindowForStation.show();
        } else {
            listPopupWindowForStation.dismiss();
        }
    }

    /**
     * Case-sensitive substring match on either the station code or the name, skipping null fields.
     * For example, the query "12" matches a station whose code is "A123" or whose name contains
     * "12". Empty input returns no matches, so clearing the field hides the popup.
     */
    private ArrayList<DataStationLookUp> getStationByNoOrName(String noOrName) {
        ArrayList<DataStationLookUp> temp = new ArrayList<>();
        if (noOrName.length() == 0) {
            return temp;
        }
        for (DataStationLookUp i : stationDataList) {
            if ((i.getStation_cd() != null && i.getStation_cd().contains(noOrName)) || (i.getStation_name() != null && i.getStation_name().contains(noOrName))) {
                temp.add(i);
            }
        }
        return temp;
    }

    private void showListPopUpWindowForCarNo() {
        carNoTempList = getCarNo(carNoTextInputEditText.getText().toString().trim());
        ArrayAdapter<String> adapterConType = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, carNoTempList);
        listPopupWindowForCarNo.setAdapter(adapterConType);
        if (carNoTempList.size() > 0) {
            listPopupWindowForCarNo.show();
        } else {
            listPopupWindowForCarNo.dismiss();
        }
    }

    /**
     * Case-insensitive substring match, because both sides are upper-cased, so "ab" matches
     * "XAB-01". Empty input returns no matches.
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
        // Clicks for which Utils.isFastDoubleClick() returns true are ignored.
        if (Utils.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.close_imageview:
                // Cancelable is turned back on before dismissing, undoing the setting made in
                // onCreate.
                setCancelable(true);
                dismiss();
                break;
            case R.id.search_button:
                // Without a listener the button does nothing and the dialog stays open. Either
                // value may be an empty string if its field was left blank.
                if (onConfirmListener != null) {
                    String stationCd = stationCdTextInputEditText.getText().toString().trim();
                    String carNo = carNoTextInputEditText.getText().toString().trim();
                    onConfirmListener.onSearch(stationCd, carNo);
                    setCancelable(true);
                    dismiss();
                }
                break;
            default:
                break;
        }
    }

    public interface OnConfirmListener {
        void onSearch(String stationCd, String carNo);
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }
}
