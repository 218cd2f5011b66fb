/*
 * Lists cars with a status label per row, and button_desc picks the label colour and which text
 * views show. For "未出車", "進廠", "已進廠" and "已確認", the date view is overwritten with the station code
 * and name, and the reporter and station views are hidden. For "已完成", the label becomes "已回報", the
 * date stays, and the reporter and station get their own views. Tapping the label calls
 * updateCarStatus with the row's car number, but only while the label reads "未出車" or "進廠". setData
 * swaps the whole list and refreshes.
 */
package com.telneza.dlvmanager.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.data.carManage.DataCarManageDetail;

import java.util.ArrayList;
import java.util.List;

public class CarMangeDetailAdapter extends RecyclerView.Adapter<CarMangeDetailAdapter.ViewHolder> {

    private String TAG = getClass().getName();
    private Context context;
    private LayoutInflater inflater = null;
    private Callback callback;

    List<DataCarManageDetail> workList = new ArrayList<>();

    public CarMangeDetailAdapter(Context ctx, Callback callback) {
        context = ctx;
        this.callback = callback;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public CarMangeDetailAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_car_manage_detail, parent, false);
        return new CarMangeDetailAdapter.ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(CarMangeDetailAdapter.ViewHolder holder, int position) {
        holder.carNoTextView.setText(workList.get(position).getCar_no());
        holder.unavailableTextView.setText(workList.get(position).getDescp());
        // Keeps the first 16 characters, which needs a non-null datetime at least that long; every
        // case below except "已完成" then replaces this text with the station.
        holder.dateTimeTextView.setText(workList.get(position).getDatetime() == null ? "" : workList.get(position).getDatetime().substring(0, 16));
        // The label is set from the data first; only the "已完成" case replaces it.
        holder.buttonTextView.setText(workList.get(position).getButton_desc());
        String station_cd = workList.get(position).getStation_cd() == null ? "" : workList.get(position).getStation_cd();
        String station_name = workList.get(position).getStation_name() == null ? "" : workList.get(position).getStation_name();
        // button_desc must be non-null, since a switch on a null String throws
        // NullPointerException. A value matching no case leaves the background and visibility as
        // the layout or an earlier bind of this position set them.
        switch (workList.get(position).getButton_desc()) {
            case "未出車": {
                holder.buttonLayout.setBackgroundResource(R.drawable.button_green);
                holder.userTextView.setVisibility(View.GONE);
                holder.stationKeyTextView.setVisibility(View.GONE);
                // Station code and name are joined with no separator, so "A1" and "North" give
                // "A1North"; null parts are already empty strings.
                holder.dateTimeTextView.setText(station_cd + station_name);
                break;
            }
            case "進廠": {
                holder.buttonLayout.setBackgroundResource(R.drawable.button_red);
                holder.userTextView.setVisibility(View.GONE);
                holder.stationKeyTextView.setVisibility(View.GONE);
                holder.dateTimeTextView.setText(station_cd + station_name);
                break;
            }
            case "已進廠":
            case "已確認": {
                holder.buttonLayout.setBackgroundResource(R.drawable.button_grey);
                holder.userTextView.setVisibility(View.GONE);
                holder.stationKeyTextView.setVisibility(View.GONE);
                holder.dateTimeTextView.setText(station_cd + station_name);
                break;
            }
            case "已完成": {
                holder.buttonLayout.setBackgroundResource(R.drawable.button_grey);
                // Changing the label text also makes taps do nothing for this row, since the click
                // check reads the shown text.
                holder.buttonTextView.setText("已回報");
                holder.userTextView.setText(workList.get(position).getReport_by());
                holder.userTextView.setVisibility(View.VISIBLE);
                holder.stationKeyTextView.setText(station_cd + station_name);
                holder.stationKeyTextView.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * Keeps the caller's list rather than a copy, and logs all of it as JSON at verbose level
     * before a full refresh.
     */
    public void setData(List<DataCarManageDetail> item) {
        Log.v(TAG, "setData: gson.toJson(item) : " + new Gson().toJson(item));
        workList = item;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position, so holders are not reused across positions.
        return position;
    }

    @Override
    public int getItemCount() {
        return workList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout layout2;
        public TextView carNoTextView;
        public TextView dateTimeTextView;
        public TextView userTextView;
        public TextView stationKeyTextView;
        public TextView unavailableTextView;
        public TextView buttonTextView;
        public ConstraintLayout buttonLayout;

        public ViewHolder(View view) {
            super(view);
            layout2 = view.findViewById(R.id.layout2);
            carNoTextView = view.findViewById(R.id.car_no_textview);
            dateTimeTextView = view.findViewById(R.id.datetime_textview);
            userTextView = view.findViewById(R.id.user_textview);
            stationKeyTextView = view.findViewById(R.id.station_key_textview);
            unavailableTextView = view.findViewById(R.id.unavailable_textview);
            buttonTextView = view.findViewById(R.id.button_textview);
            buttonLayout = view.findViewById(R.id.button_layout);
            buttonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Decides from the label on screen, not the data, so "已進廠", "已確認" and "已回報"
                    // rows ignore taps; this listener has no double-click guard.
                    if (callback != null && (buttonTextView.getText().toString().equals("未出車") || buttonTextView.getText().toString().equals("進廠"))) {
                        // The car number is read back from its text view and trimmed, so the
                        // Callback gets what the row shows.
                        callback.updateCarStatus(carNoTextView.getText().toString().trim());
                    }
                }
            });
        }
    }

    /**
     * Receives the car number of a row whose label allows a status change.
     */
    public interface Callback {
        void updateCarStatus(String car_no);
    }
}
