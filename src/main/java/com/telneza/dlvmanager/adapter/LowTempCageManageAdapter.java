/*
 * Shows low-temperature cage records as rows with station, vehicle number, temperature and report
 * time. A red or blue station background is chosen by the record's status text. The list starts
 * empty and is supplied later through setData, which replaces the list reference and refreshes
 * every row. Row taps are debounced through Utils.isFastDoubleClick and then passed, together with
 * the tapped record, to the Callback given at construction.
 */
package com.telneza.dlvmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.data.lowTempCageRecord.DataLowTempCageRecordDetail;
import com.telneza.dlvmanager.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class LowTempCageManageAdapter extends RecyclerView.Adapter<LowTempCageManageAdapter.ViewHolder> {

    private LayoutInflater inflater = null;
    private String TAG = this.getClass().getName();

    private Context context;

    private Callback callback;

    /**
     * Starts empty so getItemCount is 0 until setData is called.
     */
    List<DataLowTempCageRecordDetail> workList = new ArrayList<>();

    public LowTempCageManageAdapter(Context ctx,Callback callback) {
        context = ctx;

        this.callback = callback;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Non-static so its click handler can read the adapter's callback and current workList.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout rootLayout;
        public LinearLayout stationLayout;
        public TextView stationTextView;
        public TextView carNoTextView;
        public TextView temperatureTextView;
        public TextView dateTimeTextView;


        public ViewHolder(View view) {
            super(view);

            rootLayout = (LinearLayout) view.findViewById(R.id.root_layout);
            stationLayout = (LinearLayout) view.findViewById(R.id.station_layout);

            stationTextView = (TextView) view.findViewById(R.id.station_textview);
            carNoTextView = (TextView) view.findViewById(R.id.car_no_textview);
            temperatureTextView = (TextView) view.findViewById(R.id.temperature_textview);
            dateTimeTextView = (TextView) view.findViewById(R.id.datetime_textview);

            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Taps arriving too soon after a previous one are ignored, as judged by
                    // Utils.isFastDoubleClick.
                    if(Utils.isFastDoubleClick()) {
                        return;
                    }
                    int position = getAdapterPosition();
                    // NO_POSITION occurs while the row is being removed or rebound. The check
                    // keeps workList.get from receiving -1.
                    if(callback != null && position != RecyclerView.NO_POSITION){
                        callback.itemClick(workList.get(position));
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_low_temp_cage_manage, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull LowTempCageManageAdapter.ViewHolder holder, int position) {

        holder.stationTextView.setText(workList.get(position).getStation_cd());
        holder.carNoTextView.setText(workList.get(position).getCar_no());
        // Appends the degree-Celsius sign to the temperature value as it is stored.
        holder.temperatureTextView.setText(workList.get(position).getTemperature() + "\u00b0C");
        holder.dateTimeTextView.setText(workList.get(position).getReport_time());

        // A status text equal to "異常" gets the red station background; any other status gets the
        // blue one.
        if(workList.get(position).getStatus_descp().equals("異常")){
            holder.stationLayout.setBackground(context.getDrawable(R.drawable.background_red_for_low_temp_cage_manage));
        }else{
            holder.stationLayout.setBackground(context.getDrawable(R.drawable.background_blue_for_low_temp_cage_manage));
        }
    }

    /**
     * Keeps the given list by reference and triggers a full rebind, since no per-item change
     * information is available.
     */
    public void setData(List<DataLowTempCageRecordDetail> data){
        this.workList = data;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Every position reports its own view type, so a holder is only reused for rows at the
        // same position.
        return position;
    }

    @Override
    public int getItemCount() { return workList.size();}

    public interface Callback {
        void itemClick(DataLowTempCageRecordDetail item);
    }

}
