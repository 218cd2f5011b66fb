/*
 * Shows a dialog that cannot be cancelled and offers type-ahead suggestions for a car number field
 * and a station field. The two lists it searches come from the fragment arguments. Each text
 * change re-runs a substring filter over the full list, builds a new popup adapter from the
 * matches, and shows the popup only when at least one item matches. Picking a suggestion copies it
 * into the field and clears the match list. The search button passes both trimmed texts to the
 * registered listener and closes the dialog, while the close icon only dismisses it.
 */
package com.telneza.dlvmanager.carCheckManage.carUnlock;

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
    private TextInputEditText carNoTextInputEditText;
    private TextInputEditText stationCdTextInputEditText;

    /**
     * Each popup is anchored under its own field, and a clicked row position indexes the matching
     * temp list below.
     */
    private ListPopupWindow listPopupWindowForStation;
    private ListPopupWindow listPopupWindowForCarNo;
    /**
     * onCreate replaces the full lists with those from the arguments. The temp lists hold the
     * latest filter result, so the adapter rows and the clicked positions must stay in step with
     * them.
     */
    private ArrayList<DataStationLookUp> stationDataList = new ArrayList<>();
    private ArrayList<DataStationLookUp> stationDataTempList = new ArrayList<>();
    private ArrayList<String> carNoList = new ArrayList<>();
    private ArrayList<String> carNoTempList = new ArrayList<>();
    private OnConfirmListener onConfirmListener;


    public SearchDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Both lists are cast to ArrayList, so callers must pass ArrayList instances or the cast
     * throws. Build the fragment here, because onCreate reads these arguments with no null check.
     */
    public static SearchDialogFragment newInstance(List<DataStationLookUp> stationDataList,List<String> carNoList) {
        SearchDialogFragment fragment = new SearchDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("stationDataList", (ArrayList) stationDataList);
        bundle.putSerializable("carNoList", (ArrayList) carNoList);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stationDataList = (ArrayList<DataStationLookUp>) getArguments().getSerializable("stationDataList");
        carNoList = (ArrayList<String>) getArguments().getSerializable("carNoList");
        // Back presses and outside taps cannot close the dialog, so the close icon and the search
        // button are the only ways out.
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
        // bindView attaches listeners to the views that initView looks up, so initView has to run
        // first.
        initView(view);
        bindView();
    }

    private void initView(View view) {
        closeImageView = (ImageView) view.findViewById(R.id.close_imageview);
        searchButton = (Button) view.findViewById(R.id.search_button);
        carNoTextInputEditText = (TextInputEditText) view.findViewById(R.id.car_no_textinputedittext);
        stationCdTextInputEditText = (TextInputEditText) view.findViewById(R.id.station_cd_textinputedittext);
    }


    private void bindView() {
        closeImageView.setOnClickListener(this);
        searchButton.setOnClickListener(this);


        listPopupWindowForStation = new ListPopupWindow(getContext(), null, R.attr.listPopupWindowStyle, R.style.myListPopupWindow);
        listPopupWindowForStation.setAnchorView(stationCdTextInputEditText);// 设置参照物
        listPopupWindowForStation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.d(TAG, "onItemClick: ");
                // setText fires the watcher below, which re-filters with the chosen code and may
                // reopen the popup. The clear and dismiss that follow then empty that new match
                // list and close the popup again.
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
                // This runs on every keystroke, so the whole station list is scanned again each
                // time.
                showListPopUpWindowForStation();
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });


        listPopupWindowForCarNo = new ListPopupWindow(getContext(), null, R.attr.listPopupWindowStyle, R.style.myListPopupWindow);
        listPopupWindowForCarNo.setAnchorView(carNoTextInputEditText);// 设置参照物
        listPopupWindowForCarNo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.d(TAG, "onItemClick: ");
                // As with stations, setText re-runs the car filter and can reopen this popup, so
                // clearing and dismissing must come after it. Focus then moves on to the station
                // field.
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


        // The query is trimmed, so text made only of spaces counts as empty and closes the popup.
        stationDataTempList = getStationByNoOrName(stationCdTextInputEditText.getText().toString().trim());

        // ArrayAdapter shows each DataStationLookUp row by its toString() text.
        ArrayAdapter adapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item, stationDataTempList);//适配器
        listPopupWindowForStation.setAdapter(adapter);
        if (stationDataTempList.size() > 0)
            listPopupWindowForStation.show();
        else
            listPopupWindowForStation.dismiss();
    }

    /**
     * Matches a substring of the station code or the name, case-sensitively, skipping null fields.
     * Because && binds tighter than ||, each null check guards only its own contains call. For
     * example, the query "12" keeps a station with code "A123" even when its name is null.
     */
    private ArrayList<DataStationLookUp> getStationByNoOrName(String noOrName) {
        ArrayList<DataStationLookUp> temp = new ArrayList<>();
        // An empty query returns no matches rather than the whole list, so clearing the field
        // hides the suggestions.
        if (noOrName.length() == 0)
            return temp;
        for (DataStationLookUp i : stationDataList) {
            if (i.getStation_cd() != null && i.getStation_cd().contains(noOrName)
                    || i.getStation_name() != null && i.getStation_name().contains(noOrName)) {
                temp.add(i);
            }

        }
        return temp;
    }

    private void showListPopUpWindowForCarNo() {


        carNoTempList = getCarNo(carNoTextInputEditText.getText().toString().trim());

        ArrayAdapter adapterConType = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item, carNoTempList);//适配器
        listPopupWindowForCarNo.setAdapter(adapterConType);
        if (carNoTempList.size() > 0)
            listPopupWindowForCarNo.show();
        else
            listPopupWindowForCarNo.dismiss();
    }

    /**
     * Matching ignores case because both sides are upper-cased, so "ab1" matches "XAB12". Every
     * entry in carNoList must be non-null, since toUpperCase is called on it.
     */
    private ArrayList<String> getCarNo(String carNo) {
        ArrayList<String> temp = new ArrayList<>();
        if (carNo.length() == 0)
            return temp;
        for (String i : carNoList) {
            if (i.toUpperCase().contains(carNo.toUpperCase())) {
                temp.add(i);
            }

        }
        return temp;
    }


    @Override
    public void onClick(View view) {
        // A click that Utils.isFastDoubleClick() flags is dropped before any action runs.
        if (Utils.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.close_imageview:
                setCancelable(true);
                dismiss();
                break;
            case R.id.search_button:
                // With no listener set, the search button neither reports the values nor closes
                // the dialog.
                if (onConfirmListener != null) {

                    // Both values are trimmed and may be empty strings. They are passed station
                    // first, then car number.
                    String stationCd = stationCdTextInputEditText.getText().toString().trim();
                    String carNo = carNoTextInputEditText.getText().toString().trim();
                    onConfirmListener.onSearch(stationCd, carNo);
                    setCancelable(true);
                    dismiss();
                }
                break;
        }
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    public interface OnConfirmListener {
        void onSearch(String stationCd,String carNo);

    }
}
