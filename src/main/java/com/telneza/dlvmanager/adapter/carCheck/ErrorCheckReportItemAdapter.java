/*
 * Shows a DataItemLayer2's options as read-only checkboxes. It reads the item's own options list
 * directly, and a box is ticked when the option's checked or olderror value is Y.
 */
package com.telneza.dlvmanager.adapter.carCheck;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.data.item.DataItemLayer2;
import com.telneza.dlvmanager.data.item.DataItemLayer3;

import java.util.ArrayList;
import java.util.List;

/**
 * 異常車檢回報選項列表的介面提供器
 */
public class ErrorCheckReportItemAdapter extends RecyclerView.Adapter<ErrorCheckReportItemAdapter.ViewHolder> {

    private String TAG = this.getClass().getName();
    private Context context;
    private LayoutInflater inflater = null;

    /**
     * 存放原廻報的資料
     */
    List<DataItemLayer3> workList = new ArrayList<>();
    DataItemLayer2 data;

    public ErrorCheckReportItemAdapter(Context context,DataItemLayer2 data) {
        this.context = context;
        this.data = data;
        // A null item leaves the empty list in place, so no rows show. Otherwise the list is the
        // item's own, not a copy, so changes made to it appear after the next bind.
        if(data != null){
            workList = data.getOptions();
        }
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ErrorCheckReportItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_car_check_report_item, parent, false);

        return new ErrorCheckReportItemAdapter.ViewHolder(view);
    }

    /**
     * 實際顯示元件
     * @param position position
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.checkBox.setText(workList.get(position).getName() == null ? "" : workList.get(position).getName());
        // Both checked and olderror must be non-null; for example, checked N with olderror Y still
        // shows ticked.
        viewHolder.checkBox.setChecked(workList.get(position).getChecked().equals("Y") ||
                workList.get(position).getOlderror().equals("Y"));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public CheckBox checkBox;

        public ViewHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.checkbox);
            // No listener is attached and clicks are disabled, so the user cannot change the data
            // through this list.
            checkBox.setClickable(false);
        }
    }

    // 從一個位置獲得與該位置相關聯的行ID。
    @Override
    public long getItemId(int position) {
        return position;
    }

    // 返回指定位置的項目的視圖類型
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    // 返回列表中的項目數。
    @Override
    public int getItemCount() {
        return workList.size();
    }
}
