/*
 * Lists car error reports in a RecyclerView, one row per report. Each row shows the car number,
 * the reporter, the station and error number, and a timestamp cut to the minute. setData swaps in
 * a new list together with a day threshold. Each bind uses that threshold, with the status fixed
 * at construction, to tint old untreated rows light red. Tapping a row passes its error number and
 * reporter label to the Callback, after a fast-double-click guard and a stale-position check.
 */
package com.telneza.dlvmanager.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.data.carError.DataCarErrorLayer1;
import com.telneza.dlvmanager.utils.Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CarErrorLayer1Adapter extends RecyclerView.Adapter<CarErrorLayer1Adapter.ViewHolder> {

    private String TAG = getClass().getName();
    private Context context;
    private LayoutInflater inflater = null;
    private Callback callback;

    List<DataCarErrorLayer1> workList = new ArrayList<>();
    /**
     * Day threshold for highlighting; null turns highlighting off, and only setData changes it.
     */
    Long days;
    /**
     * Fixed at construction and compared with "UNTREATED" on every bind while days is non-null.
     */
    String status;

    public CarErrorLayer1Adapter(Context ctx, String status, Callback callback) {
        context = ctx;
        this.callback = callback;
        this.status = status;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public CarErrorLayer1Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_car_error_layer1, parent, false);
        return new CarErrorLayer1Adapter.ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(CarErrorLayer1Adapter.ViewHolder holder, int position) {
        // Highlight untreated errors reported before the given number of days ago
        holder.rootLayout.setBackground(holder.defaultBackground);
        // With days null the row keeps the default background restored above, which also clears
        // any red left on a recycled holder.
        if (days != null) {
            Calendar cal2 = Calendar.getInstance();
            // Example: days 3 moves the cutoff three calendar days back from now, still holding
            // the current time of day.
            cal2.add(Calendar.DATE, -days.intValue());
            // Formatting the cutoff with df and parsing it back drops its time, so reports are
            // compared against midnight of the cutoff day; before is strict, so a report stamped
            // exactly at that midnight is not tinted.
            DateFormat df = new SimpleDateFormat("yyyy/MM/dd");
            DateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                // status must be non-null here. Datetime must match yyyy-MM-dd HH:mm:ss. A parse
                // failure is only logged, and the row shows its default background.
                if (status.equals("UNTREATED") && df2.parse(workList.get(position).getDatetime())
                        .before(df.parse(df.format(cal2.getTime())))) {
                    holder.rootLayout.setBackground(new ColorDrawable(context.getColor(R.color.light_red)));
                }
            } catch (ParseException e) {
                Log.d(TAG, "ParseException: " + e.getMessage());
            }
        }

        // Null station code, station name or error number become empty strings, so the label never
        // reads "null"; code "A1", name null and error "E5" give "A1/E5".
        String pel_str1 = workList.get(position).getStation_cd() == null ? "" : workList.get(position).getStation_cd();
        String pel_str2 = workList.get(position).getStation_name() == null ? "" : workList.get(position).getStation_name();
        String pel_str3 = workList.get(position).getError_no() == null ? "" : workList.get(position).getError_no();
        holder.carNoTextView.setText(workList.get(position).getCar_no());
        holder.userTextView.setText("回報人員 : " + workList.get(position).getReport_by_name());
        holder.pelNoTextView.setText(pel_str1 + pel_str2 + "/" + pel_str3);
        // The first 16 characters of yyyy-MM-dd HH:mm:ss are yyyy-MM-dd HH:mm, so seconds are
        // dropped; a non-null string shorter than 16 characters throws here.
        holder.dateTimeTextView.setText(workList.get(position).getDatetime() != null ? workList.get(position).getDatetime().substring(0, 16) : "");
    }

    /**
     * Keeps the caller's list itself rather than a copy, and logs all of it as JSON at verbose
     * level before a full refresh.
     */
    public void setData(List<DataCarErrorLayer1> values, Long days) {
        Log.v(TAG, "setData: gson.toJson(item) : " + new Gson().toJson(values));
        workList = values;
        this.days = days;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is only reused for the same position.
        return position;
    }

    @Override
    public int getItemCount() {
        return workList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout rootLayout;
        public TextView carNoTextView;
        public TextView userTextView;
        public TextView dateTimeTextView;
        public TextView pelNoTextView;
        public Drawable defaultBackground;

        public ViewHolder(View view) {
            super(view);
            rootLayout = view.findViewById(R.id.root_layout);
            // Captured once from the inflated layout before any tint, so onBindViewHolder can
            // restore it on every bind.
            defaultBackground = rootLayout.getBackground();
            carNoTextView = view.findViewById(R.id.car_no_textview);
            userTextView = view.findViewById(R.id.user_textview);
            pelNoTextView = view.findViewById(R.id.pel_no_textview);
            dateTimeTextView = view.findViewById(R.id.datetime_textview);

            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.isFastDoubleClick()) {
                        return;
                    }
                    // A click can arrive after the item is removed but before the next layout,
                    // when the position is NO_POSITION and reading workList would fail.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (callback != null) {
                        // The second argument is the shown label, including the "回報人員 : " prefix,
                        // not the raw reporter name.
                        callback.getDetail(workList.get(getAdapterPosition()).getError_no(), userTextView.getText().toString());
                    }
                }
            });
        }
    }

    /**
     * Receives the tapped row's error number and its reporter label.
     */
    public interface Callback {
        void getDetail(String error_no, String user_name);
    }
}
