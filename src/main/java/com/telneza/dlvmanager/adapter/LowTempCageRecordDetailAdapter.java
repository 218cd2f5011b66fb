/*
 * A RecyclerView adapter that shows low-temperature cage records as collapsible cards, each with a
 * summary header and an edit form. onBindViewHolder fills both parts from the matching workList
 * entry and locks the form when status is "history". It also wires a station-suggestion popup that
 * filters the shared come-from-station list in MainActivity.lowTempCageInit as the user types. The
 * ViewHolder's click handlers flip each record's showDetail flag. Its confirm handler validates
 * the form, builds a LowTempCageRecordEntity and passes it to the Callback, which also receives
 * delete and report actions. workList starts empty, so nothing appears until setData is called.
 */
package com.telneza.dlvmanager.adapter;

import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.telneza.dlvmanager.MainActivity;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.data.lowTempCageRecord.DataLowTempCageInitStation;
import com.telneza.dlvmanager.data.lowTempCageRecord.DataLowTempCageRecordDetail;
import com.telneza.dlvmanager.data.temperatureRange.DataTemperatureRange;
import com.telneza.dlvmanager.database.LowTempCageRecordEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The adapter itself never edits record data. Apart from flipping showDetail, workList changes
 * only through setData, and every write-back goes out through Callback.
 */
public class LowTempCageRecordDetailAdapter extends RecyclerView.Adapter<LowTempCageRecordDetailAdapter.ViewHolder> {
    private String TAG = this.getClass().getName();
    private Context context;
    /**
     * Compared with "history" on every bind to choose read-only mode, so it must be non-null.
     */
    private String status;
    private Callback callback;
    private LayoutInflater inflater = null;
    private DataTemperatureRange tempRange;
    /**
     * Reassigned to a new popup on every bind, so at any moment it holds the last bound row's
     * popup. Each row's watcher puts its own popup back here before calling showListPopUpWindow,
     * which reads this field.
     */
    ListPopupWindow listPopupWindow;
    /**
     * Current suggestion list. The popup's item click reads it by index, so it must be the same
     * list the shown ArrayAdapter was built from. It is replaced on every text change and cleared
     * after a pick.
     */
    private List<DataLowTempCageInitStation> initStationTempList = new ArrayList<>();
    /**
     * Listeners are set once in the constructor and look up the record through getAdapterPosition
     * at click time, so they follow whichever record the holder is bound to.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout stationLayout;
        LinearLayout topLayout;
        LinearLayout addLayout;
        LinearLayout buttonLayout1;
        LinearLayout buttonLayout2;
        RadioButton freezeRadioButton;
        RadioButton refrigerateRadioButton;
        RadioButton mixedRadioButton;
        ImageView arrowImageView;
        TextView stationTextView;
        TextView carNoTextView;
        TextView temperatureTextView;
        TextView dateTextView;
        TextInputEditText stationTextInputEditText;
        TextInputEditText carNoTextInputEditText;
        TextInputEditText temperatureTextInputEditText;
        TextInputEditText palletNumTextInputEditText;
        RadioButton positiveRadioButton;
        RadioButton negativeRadioButton;
        RadioButton middleNormalRadioButton;
        RadioButton middleAbNormalRadioButton;
        RadioButton waterProofNormalRadioButton;
        RadioButton waterProofAbNormalRadioButton;
        RadioButton leakageNormalRadioButton;
        RadioButton leakageAbNormalRadioButton;
        Button deleteButton;
        Button reportButton;
        Button cancelButton;
        Button confirmButton;
        /**
         * Kept on the holder so the next bind can detach it before setting text. Without that,
         * bind-time setText would open the popup, and watchers would pile up on a recycled field.
         */
        TextWatcher stationTextWatcher;

        public ViewHolder(@NonNull View view) {
            super(view);
            stationLayout = view.findViewById(R.id.station_layout);
            topLayout = view.findViewById(R.id.top_layout);
            addLayout = view.findViewById(R.id.add_layout);
            buttonLayout1 = view.findViewById(R.id.button_layout1);
            buttonLayout2 = view.findViewById(R.id.button_layout2);
            freezeRadioButton = view.findViewById(R.id.freeze_radio_button);
            refrigerateRadioButton = view.findViewById(R.id.refrigerate_radio_button);
            mixedRadioButton = view.findViewById(R.id.mixed_radio_button);
            arrowImageView = view.findViewById(R.id.arrow_imageview);
            stationTextView = view.findViewById(R.id.station_textview);
            carNoTextView = view.findViewById(R.id.car_no_textview);
            temperatureTextView = view.findViewById(R.id.temperature_textview);
            dateTextView = view.findViewById(R.id.date_textview);
            stationTextInputEditText = view.findViewById(R.id.station_textinputedittext);
            carNoTextInputEditText = view.findViewById(R.id.car_no_textinputedittext);
            temperatureTextInputEditText = view.findViewById(R.id.temperature_textinputedittext);
            palletNumTextInputEditText = view.findViewById(R.id.pallet_num_textinputedittext);
            positiveRadioButton = view.findViewById(R.id.positive_radio_button);
            negativeRadioButton = view.findViewById(R.id.negative_abnormal_radio_button);
            middleNormalRadioButton = view.findViewById(R.id.middle_partition_normal_radio_button);
            middleAbNormalRadioButton = view.findViewById(R.id.middle_partition_abnormal_radio_button);
            waterProofNormalRadioButton = view.findViewById(R.id.waterproof_cloth_normal_radio_button);
            waterProofAbNormalRadioButton = view.findViewById(R.id.waterproof_cloth_abnormal_radio_button);
            leakageNormalRadioButton = view.findViewById(R.id.water_leakage_normal_radio_button);
            leakageAbNormalRadioButton = view.findViewById(R.id.water_leakage_abnormal_radio_button);
            deleteButton = view.findViewById(R.id.delete_button);
            reportButton = view.findViewById(R.id.report_button);
            cancelButton = view.findViewById(R.id.cancel_button);
            confirmButton = view.findViewById(R.id.confirm_button);

            // The expanded state lives on the record (showDetail) rather than the view, so it
            // survives recycling. notifyDataSetChanged then rebinds every row from workList.
            topLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NO_POSITION occurs while the holder is being removed or awaiting layout;
                    // indexing workList with it would throw.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    if (workList.get(getAdapterPosition()).isShowDetail()) {
                        workList.get(getAdapterPosition()).setShowDetail(false);
                        addLayout.setVisibility(View.GONE);
                        arrowImageView.setImageResource(R.mipmap.blue_icon_down);
                    } else {
                        workList.get(getAdapterPosition()).setShowDetail(true);
                        addLayout.setVisibility(View.VISIBLE);
                        arrowImageView.setImageResource(R.mipmap.blue_icon_up);
                    }
                    notifyDataSetChanged();
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    if (callback != null){
                        // Only the record id is handed over; the host is responsible for removing
                        // it and calling setData.
                        callback.deleteByEntityId(workList.get(getAdapterPosition()).getId());
                    }
                }
            });

            reportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    if (callback != null){
                        callback.enterReport(workList.get(getAdapterPosition()));
                    }
                }
            });

            // Same toggle as tapping the header. Because notifyDataSetChanged rebinds the form
            // from workList, any unsaved edits are discarded.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    if (workList.get(getAdapterPosition()).isShowDetail()) {
                        workList.get(getAdapterPosition()).setShowDetail(false);
                        addLayout.setVisibility(View.GONE);
                        arrowImageView.setImageResource(R.mipmap.blue_icon_down);
                    } else {
                        workList.get(getAdapterPosition()).setShowDetail(true);
                        addLayout.setVisibility(View.VISIBLE);
                        arrowImageView.setImageResource(R.mipmap.blue_icon_up);
                    }
                    notifyDataSetChanged();
                }
            });

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    if (callback != null){
                        LowTempCageRecordEntity entity = new LowTempCageRecordEntity();
                        // Writes the trimmed, upper-cased car number back into the field, so the
                        // later empty check and setCar_no both see the normalised value; " abc12 "
                        // becomes "ABC12".
                        carNoTextInputEditText.setText(carNoTextInputEditText.getText().toString().trim().toUpperCase());

                        // 檢查必填欄位，來源站所需存在於對照表中
                        if (stationTextInputEditText.getText().toString().trim().equals("")){
                            Toast.makeText(context, "請填入籠車來源站所", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Expects "code/name", the form onBindViewHolder writes. "A01/North"
                        // splits into two parts. "A01/" yields one part, because split drops
                        // trailing empty strings, and a name containing "/" yields three; both are
                        // rejected.
                        String[] station = stationTextInputEditText.getText().toString().trim().split("/");
                        if (station.length != 2) {
                            Toast.makeText(context, "籠車來源站所不存在", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Both code and name must equal one entry exactly (case-sensitive), so a
                        // partially typed or hand-edited value fails even if it resembles a real
                        // station.
                        boolean check = false;
                        for (DataLowTempCageInitStation i : MainActivity.lowTempCageInit.getCome_from_station()){
                            if (i.getStation_cd().equals(station[0]) && i.getStation_name().equals(station[1])){
                                check = true;
                                break;
                            }
                        }
                        if (!check){
                            Toast.makeText(context, "籠車來源站所不存在", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        entity.setStation_cd(station[0]);
                        entity.setStation_name(station[1]);

                        if (carNoTextInputEditText.getText().toString().trim().equals("")){
                            Toast.makeText(context, "請填入籠車車號", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (temperatureTextInputEditText.getText().toString().trim().equals("")){
                            Toast.makeText(context, "請填入籠車溫度", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (palletNumTextInputEditText.getText().toString().trim().equals("")){
                            Toast.makeText(context, "請填入蓄冷板數量", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        entity.setCar_no(carNoTextInputEditText.getText().toString().trim());
                        // Freeze maps to "freez", refrigerate to "refrigerate", and anything else,
                        // including no choice, falls through to "mix".
                        entity.setType_cd(freezeRadioButton.isChecked() ? "freez" : refrigerateRadioButton.isChecked() ? "refrigerate" : "mix");
                        // The field holds the magnitude and the radio supplies the sign: "5" with
                        // negative checked gives -5. The text must parse as a long, otherwise
                        // Long.valueOf throws.
                        entity.setTemperature(positiveRadioButton.isChecked() ? Long.valueOf(temperatureTextInputEditText.getText().toString().trim()) : Long.valueOf(temperatureTextInputEditText.getText().toString().trim()) * -1);
                        entity.setPallet_nums(Long.valueOf(palletNumTextInputEditText.getText().toString().trim()));
                        // Each checklist item stores "Y" when its normal button is checked and "N"
                        // otherwise, so an unanswered item saves as "N".
                        entity.setMiddle_partition(middleNormalRadioButton.isChecked() ? "Y" : "N");
                        entity.setWaterproof_cloth(waterProofNormalRadioButton.isChecked() ? "Y" : "N");
                        entity.setWater_leakage(leakageNormalRadioButton.isChecked() ? "Y" : "N");

                        // Fields not on the form are copied from the bound record so the update
                        // keeps them. The report time is reset to the current local time.
                        entity.setRemark(workList.get(getAdapterPosition()).getRemark());
                        entity.setReport_time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                        entity.setUser(workList.get(getAdapterPosition()).getUser());
                        entity.setId(workList.get(getAdapterPosition()).getId());
                        entity.setHas_error(workList.get(getAdapterPosition()).getHas_error());
                        entity.setStation_no(workList.get(getAdapterPosition()).getStation_no());
                        // Both branches copy the record's values; when both are null the entity
                        // simply gets nulls for error code and description.
                        if (workList.get(getAdapterPosition()).getError_cd() == null && workList.get(getAdapterPosition()).getError_descp() == null) {
                            entity.setError_cd(null);
                            entity.setError_descp(null);
                        } else {
                            entity.setError_cd(workList.get(getAdapterPosition()).getError_cd());
                            entity.setError_descp(workList.get(getAdapterPosition()).getError_descp());
                        }
                        callback.updateEntity(entity);
                    }
                }
            });
        }
    }

    /**
     * Implemented by the host screen; the adapter only reports user actions through it.
     */
    public interface Callback{
        void deleteByEntityId(Long id);
        void updateEntity(LowTempCageRecordEntity entity);
        void enterReport(DataLowTempCageRecordDetail dataLowTempCageRecordDetail);
    }



    /**
     * Held by reference, not copied, from setData. Each record's showDetail flag is the only
     * adapter-side state stored in it.
     */
    List<DataLowTempCageRecordDetail>
            workList = new ArrayList<>();

    /**
     * status is fixed for the adapter's lifetime, so the read-only branch in onBindViewHolder
     * needs no undo path.
     */
    public LowTempCageRecordDetailAdapter(Context context, String status, Callback callback) {
        this.context = context;
        this.status = status;
        this.callback = callback;
        inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_low_temp_cage_record_detail,parent,false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int position) {
        // Detach the previous bind's watcher first so the setText calls below do not trigger the
        // station popup.
        viewHolder.stationTextInputEditText.removeTextChangedListener(viewHolder.stationTextWatcher);
        viewHolder.arrowImageView.setImageResource(workList.get(position).isShowDetail() ? R.mipmap.blue_icon_up : R.mipmap.blue_icon_down);
        viewHolder.addLayout.setVisibility(workList.get(position).isShowDetail() ? View.VISIBLE : View.GONE);
        viewHolder.stationTextView.setText(workList.get(position).getStation_cd());
        viewHolder.carNoTextView.setText(workList.get(position).getCar_no());
        viewHolder.temperatureTextView.setText(workList.get(position).getTemperature() + "°C");
        // Null code or name is treated as empty. Both empty gives "", otherwise "cd/name": code
        // "A01" with a null name shows "A01/", which confirm would reject.
        String stationCd = workList.get(position).getStation_cd() == null ? "" : workList.get(position).getStation_cd();
        String stationName = workList.get(position).getStation_name() == null ? "" : workList.get(position).getStation_name();
        String station = stationCd.equals("") && stationName.equals("") ? "" : stationCd + "/" + stationName;
        viewHolder.stationTextInputEditText.setText(station);
        viewHolder.carNoTextInputEditText.setText(workList.get(position).getCar_no());
        viewHolder.dateTextView.setText(workList.get(position).getReport_time());
        // type_cd, temperature, pallet_nums and the three checklist fields are dereferenced
        // directly, so each must be non-null on every record.
        viewHolder.refrigerateRadioButton.setChecked(workList.get(position).getType_cd().equals("refrigerate"));
        viewHolder.freezeRadioButton.setChecked(workList.get(position).getType_cd().equals("freez"));
        viewHolder.mixedRadioButton.setChecked(workList.get(position).getType_cd().equals("mix"));
        // Zero counts as positive, so 0 shows with the positive button checked.
        viewHolder.positiveRadioButton.setChecked(workList.get(position).getTemperature().intValue() >= 0);
        viewHolder.negativeRadioButton.setChecked(workList.get(position).getTemperature().intValue() < 0);
        // Only the magnitude goes in the field; -18 shows as "18" with negative checked, matching
        // how confirm rebuilds the sign.
        viewHolder.temperatureTextInputEditText.setText(workList.get(position).getTemperature().toString().replace("-", ""));
        viewHolder.palletNumTextInputEditText.setText(workList.get(position).getPallet_nums().toString());
        viewHolder.middleNormalRadioButton.setChecked(workList.get(position).getMiddle_partition().equals("Y"));
        viewHolder.middleAbNormalRadioButton.setChecked(workList.get(position).getMiddle_partition().equals("N"));
        viewHolder.waterProofNormalRadioButton.setChecked(workList.get(position).getWaterproof_cloth().equals("Y"));
        viewHolder.waterProofAbNormalRadioButton.setChecked(workList.get(position).getWaterproof_cloth().equals("N"));
        viewHolder.leakageNormalRadioButton.setChecked(workList.get(position).getWater_leakage().equals("Y"));
        viewHolder.leakageAbNormalRadioButton.setChecked(workList.get(position).getWater_leakage().equals("N"));
        // A non-null remark marks a record that already has a report, and the button label changes
        // accordingly.
        if (workList.get(position).getRemark() == null) {
            viewHolder.reportButton.setText("異常回報");
        } else {
            viewHolder.reportButton.setText("已異常回報");
        }

        // Read-only mode disables focus and clicks on every input and hides delete and the edit
        // buttons. The report row stays visible only for records that have a remark.
        if (status.equals("history")) {
            viewHolder.stationTextInputEditText.setFocusable(false);
            viewHolder.carNoTextInputEditText.setFocusable(false);
            viewHolder.freezeRadioButton.setClickable(false);
            viewHolder.refrigerateRadioButton.setClickable(false);
            viewHolder.mixedRadioButton.setClickable(false);
            viewHolder.positiveRadioButton.setClickable(false);
            viewHolder.negativeRadioButton.setClickable(false);
            viewHolder.temperatureTextInputEditText.setFocusable(false);
            viewHolder.palletNumTextInputEditText.setFocusable(false);
            viewHolder.middleNormalRadioButton.setClickable(false);
            viewHolder.middleAbNormalRadioButton.setClickable(false);
            viewHolder.waterProofNormalRadioButton.setClickable(false);
            viewHolder.waterProofAbNormalRadioButton.setClickable(false);
            viewHolder.leakageNormalRadioButton.setClickable(false);
            viewHolder.leakageAbNormalRadioButton.setClickable(false);
            viewHolder.deleteButton.setVisibility(View.GONE);
            viewHolder.buttonLayout2.setVisibility(View.GONE);
            viewHolder.buttonLayout1.setVisibility(workList.get(position).getRemark() == null ? View.GONE : View.VISIBLE);
        }
        // A fresh popup is created per bind and anchored to this row's station field. The final
        // local copy lets this row's listeners reach their own popup after the field is
        // overwritten by later binds.
        listPopupWindow = new ListPopupWindow(context,null,R.attr.listPopupWindowStyle,R.style.myListPopupWindow);
        final ListPopupWindow popupWindow = listPopupWindow;
        listPopupWindow.setAnchorView(viewHolder.stationTextInputEditText);
        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.d(TAG, "onItemClick: ");
                // setText fires this row's watcher synchronously, which rebuilds the suggestions
                // for the chosen text and may reopen the popup. Clearing and dismissing afterwards
                // closes it.
                viewHolder.stationTextInputEditText.setText(initStationTempList.get(i).toString());
                viewHolder.stationTextInputEditText.selectAll(); //選取文字
                initStationTempList.clear();
                popupWindow.dismiss();
            }
        });
        // Runs on every change to the station field, including the setText from a popup pick.
        viewHolder.stationTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d(TAG, "onTextChanged: ");
                // Binding other rows overwrote the shared field, so this row's popup is put back
                // before it is used.
                listPopupWindow = popupWindow;
                showListPopUpWindow(viewHolder.stationTextInputEditText);
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        viewHolder.stationTextInputEditText.addTextChangedListener(viewHolder.stationTextWatcher);


        // Records whose status_descp equals the fixed marker get the red background; all others,
        // including null, get blue.
        if(workList.get(position).getStatus_descp() != null && workList.get(position).getStatus_descp().equals("異常")){
            viewHolder.stationLayout.setBackground(context.getDrawable(R.drawable.background_red_for_low_temp_cage_manage));
        }else{
            viewHolder.stationLayout.setBackground(context.getDrawable(R.drawable.background_blue_for_low_temp_cage_manage));
        }

    }

    /**
     * Rebuilds the suggestion list from the field's trimmed text and sets it as the popup's
     * adapter. The popup is shown only when something matches and dismissed otherwise.
     */
    private void showListPopUpWindow(TextInputEditText TextInputEditText){
        initStationTempList = getStation(TextInputEditText.getText().toString().trim());
        ArrayAdapter<DataLowTempCageInitStation> adapterConType =
                new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, initStationTempList);

        listPopupWindow.setAdapter(adapterConType);
        if(initStationTempList.size() > 0) {
            listPopupWindow.show();
        }else{
            listPopupWindow.dismiss();
        }

    }

    //篩選代號或名稱符合輸入的來源站所
    private List<DataLowTempCageInitStation> getStation(String station) {
        List<DataLowTempCageInitStation> temp = new ArrayList<>();
        // Empty input yields no suggestions, so clearing the field closes the popup.
        if (station.length() == 0) {
            return temp;
        }
        for (DataLowTempCageInitStation i : MainActivity.lowTempCageInit.getCome_from_station()){
            // Case-insensitive substring match on either code or name: "a0" matches code "A01".
            // Every station's code and name must be non-null.
            if (i.getStation_cd().toUpperCase().contains(station.toUpperCase())
                    || i.getStation_name().toUpperCase().contains(station.toUpperCase())){
                temp.add(i);
            }
        }
        return temp;
    }




    public void setData(List<DataLowTempCageRecordDetail> data) {
        // Serialises the whole list to the verbose log on each call, so the cost grows with list
        // size.
        Log.v(TAG, "setData: gson.toJson(item) : " + new Gson().toJson(data));
        // Stored by reference: later changes the caller makes to this list are seen by the
        // adapter, but appear on screen only after the next rebind.
        this.workList = data;
        notifyDataSetChanged();
    }

    public void setTempRange(DataTemperatureRange tempRange) {
        this.tempRange = tempRange;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returning the position makes every row its own view type. A holder is therefore rebound only
     * at the position it was created for, and onCreateViewHolder runs once per position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }


    @Override
    public int getItemCount() {
        // The count follows workList, which starts empty and is replaced by setData.
        return workList.size();
    }
}
