/*
 * Shows the options of one DataItemLayer2 as editable checkboxes backed by a private copy. The
 * constructor clones the item and each option, and binding reads the copy. Every checkbox change
 * stores Y or N in the copied option, and getTempData returns that copy with the user's choices.
 * No option is locked here, and a box's tick depends only on the checked value.
 */
package com.telneza.dlvmanager.adapter.carCheck;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.data.item.DataItemLayer2;
import com.telneza.dlvmanager.data.item.DataItemLayer3;

import java.util.ArrayList;

/**
 * 車檢回報選項列表的介面提供器
 */
public class ReportCarCheckReportItemAdapter extends RecyclerView.Adapter<ReportCarCheckReportItemAdapter.ViewHolder> {

    private String TAG = this.getClass().getName();
    private Context context;
    private LayoutInflater inflater = null;

    /**
     * 存放複製出來的項目資料
     */
    DataItemLayer2 temp;

    public ReportCarCheckReportItemAdapter(Context context, DataItemLayer2 dataItemLayer2) {
        this.context = context;

        // The copy gets a new list of cloned options, so checkbox writes do not reach the option
        // objects the caller passed in. An exception ends the copying and only shows its message
        // in a short toast.
        try{
            temp = (DataItemLayer2) dataItemLayer2.clone();
            temp.setOptions(new ArrayList<>(dataItemLayer2.getOptions().size()));
            for(DataItemLayer3 i : dataItemLayer2.getOptions()){
                temp.getOptions().add((DataItemLayer3) i.clone());
            }
        }catch (Exception e){
            Toast.makeText(context,e.getMessage(),Toast.LENGTH_SHORT).show();
        }
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_car_check_report_item, parent, false);

        return new ViewHolder(view);
    }

    /**
     * 實際顯示元件
     * @param position position
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.checkBox.setText(temp.getOptions().get(position).getName() == null? "" : temp.getOptions().get(position).getName());
        // checked must be non-null. When the box state differs, setting it fires the listener,
        // which writes Y for a Y value and N for any other value back into the copy.
        viewHolder.checkBox.setChecked(temp.getOptions().get(position).getChecked().equals("Y"));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public CheckBox checkBox;

        public ViewHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.checkbox);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Uses the holder's current adapter position, so edits land on the right
                    // option even after rows move; holders without a position are ignored.
                    temp.getOptions().get(getAdapterPosition()).setChecked(b ? "Y" : "N");
                }
            });
        }
    }


    // 返回列表中的項目數。
    @Override
    public int getItemCount() {
        return temp.getOptions().size();
    }

    // 從一個位置獲得與該位置相關聯的行ID。
    @Override
    public long getItemId(int position) {
        return position;
    }

    public DataItemLayer2 getTempData() {
        return temp;
    }

    // 返回指定位置的項目的視圖類型
    @Override
    public int getItemViewType(int position) {
        return position;
    }



}
