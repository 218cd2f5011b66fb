/*
 * Shows one row per DataCarManageDetail: car number, description, a status button, and either a
 * station line or a date line. setData swaps in the list and redraws all rows. onBindViewHolder
 * turns each row's button_desc text into a state number. That number picks the button's drawable,
 * which extra views are shown, and where the station text goes. Taps on the button layout pass
 * through Utils.isFastDoubleClick and then reach Callback.updateCarStatus with the row's car
 * number, but only while the button still reads 未使用 or 進廠.
 */
package com.telneza.dlvmanager.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.data.carManage.DataCarManageDetail;
import com.telneza.dlvmanager.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 車輛管理明細列表的介面提供器
 */
public class StackerMangeDetailAdapter extends RecyclerView.Adapter<StackerMangeDetailAdapter.ViewHolder> {

    private String TAG = this.getClass().getName();
    private Context context;
    private Callback callback;
    private LayoutInflater inflater = null;
    /**
     * 存放要顯示的全部實體資料
     */
    List<DataCarManageDetail> workList = new ArrayList<>();

    /**
     * The callback may be null; then taps do nothing after the double-click check.
     */
    public StackerMangeDetailAdapter(Context context,Callback callback) {
        this.context = context;
        this.callback = callback;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_car_manage_detail, parent, false);

        return new ViewHolder(view);
    }

    /**
     * 實際顯示元件
     * @param position position
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.carNoTextView.setText(workList.get(position).getCar_no());
        viewHolder.unavailableTextView.setText(workList.get(position).getDescp());
        // A non-null datetime must be at least 16 characters long; a 19-character value loses its
        // last 3. States 0 to 3 below replace this text with the station, so the date is shown
        // only for state 4 and for unknown button texts.
        viewHolder.dateTimeTextView.setText(workList.get(position).getDatetime() == null ? "" : workList.get(position).getDatetime().substring(0,16));
        viewHolder.buttonTextView.setText(workList.get(position).getButton_desc());
        // Null station code or name become empty strings, so the concatenation below never shows
        // the word null.
        String station_cd = (workList.get(position).getStation_cd() == null ? "" : workList.get(position).getStation_cd());
        String station_name = (workList.get(position).getStation_name() == null ? "" : workList.get(position).getStation_name());
        int state = 0; //0:未使用,1:進廠,2:已確認,3:已進廠,4:已完成
        // button_desc must be non-null, because switching on a null String throws; any text other
        // than these five maps to state -1.
        switch (workList.get(position).getButton_desc()){
            case "未使用": state = 0; break;
            case "已完成": state = 4; break;
            case "已確認": state = 2; break;
            case "已進廠": state = 3; break;
            case "進廠": state = 1; break;
            default: state = -1; break;
        }
        // State -1 matches no case, so the background and view visibility stay as this holder last
        // showed them.
        switch (state){
            case 0:
                viewHolder.buttonLayout.setBackgroundResource(R.drawable.button_green);
                viewHolder.userTextView.setVisibility(View.GONE);
                viewHolder.stationKeyTextView.setVisibility(View.GONE);
                viewHolder.dateTimeTextView.setText(station_cd + station_name);
                break;
            case 1:
                viewHolder.buttonLayout.setBackgroundResource(R.drawable.button_red);
                viewHolder.userTextView.setVisibility(View.GONE);
                viewHolder.stationKeyTextView.setVisibility(View.GONE);
                viewHolder.dateTimeTextView.setText(station_cd + station_name);
                break;
            case 2:
            case 3:
                viewHolder.buttonLayout.setBackgroundResource(R.drawable.button_grey);
                viewHolder.userTextView.setVisibility(View.GONE);
                viewHolder.stationKeyTextView.setVisibility(View.GONE);
                viewHolder.dateTimeTextView.setText(station_cd + station_name);
                break;
            case 4:
                viewHolder.buttonLayout.setBackgroundResource(R.drawable.button_grey);
                // Relabelling finished rows as 已使用 means the click listener no longer accepts
                // them, so they never call updateCarStatus; the reporter and station get their own
                // views instead.
                viewHolder.buttonTextView.setText("已使用");
                viewHolder.userTextView.setVisibility(View.VISIBLE);
                viewHolder.stationKeyTextView.setVisibility(View.VISIBLE);
                viewHolder.userTextView.setText(workList.get(position).getReport_by());
                viewHolder.stationKeyTextView.setText(station_cd + station_name);
                break;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

    public TextView carNoTextView,dateTimeTextView,buttonTextView,userTextView,stationKeyTextView,unavailableTextView;
    public ConstraintLayout buttonLayout;

        public ViewHolder(View view) {
            super(view);
            carNoTextView = view.findViewById(R.id.car_no_textview);
            dateTimeTextView = view.findViewById(R.id.datetime_textview);
            userTextView = view.findViewById(R.id.user_textview);
            stationKeyTextView = view.findViewById(R.id.station_key_textview);
            unavailableTextView = view.findViewById(R.id.unavailable_textview);
            buttonTextView = view.findViewById(R.id.button_textview);
            buttonLayout = view.findViewById(R.id.button_layout);
            // The listener checks the button's displayed label, not the data list, and sends the
            // trimmed car number taken from the visible text.
            buttonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Utils.isFastDoubleClick()) {   // 判断是否多次点击
                        return;
                    }
                    if(callback != null && (buttonTextView.getText().toString().equals("未使用") || buttonTextView.getText().toString().equals("進廠"))){
                        callback.updateCarStatus(carNoTextView.getText().toString().trim());
                    }
                 }
            });
        }
    }

    public void setData(List<DataCarManageDetail> workList){
        // Serializes the whole list with Gson for a verbose log line on every call.
        Log.v(TAG, "setData: gson.toJson(item) : " + new Gson().toJson(workList));
        // Stores the caller's list itself, so it must be non-null for getItemCount to work;
        // notifyDataSetChanged then rebinds every row.
        this.workList = workList;
        this.notifyDataSetChanged();
    }

    // 從一個位置獲得與該位置相關聯的行ID。
    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they shift whenever items are added or removed.
        return position;
    }

    // 返回指定位置的項目的視圖類型
    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so a holder is only rebound to the same position.
        return position;
    }

    // 返回列表中的項目數。
    @Override
    public int getItemCount() {
        return workList.size();
    }

    /**
     * 更新車輛狀態的 callback
     */
    public interface Callback {
        void updateCarStatus(String car_no);
    }
}
