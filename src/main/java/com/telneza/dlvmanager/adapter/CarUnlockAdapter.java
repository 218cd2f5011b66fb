/*
 * Shows a RecyclerView list of locked cars, each row with the car number, the station code and
 * name joined together, and an unlock button whose background reflects the unlock status. setData
 * swaps in a new list and redraws every row. Taps on a row's unlock or detail area go to the
 * Callback with that row's car number. The click handlers look the row up in workList by adapter
 * position at tap time, so they act on whatever list setData last installed.
 */
package com.telneza.dlvmanager.adapter;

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
import com.telneza.dlvmanager.data.lockedCarList.DataLockedCar;
import com.telneza.dlvmanager.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CarUnlockAdapter extends RecyclerView.Adapter<CarUnlockAdapter.ViewHolder> {

    private Context context;
    private Callback callback;
    private LayoutInflater inflater = null;
    List<DataLockedCar> workList = new ArrayList<>();
    private String TAG = getClass().getName();

    public CarUnlockAdapter(Context context, Callback call) {
        this.context = context;
        this.callback = call;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Implemented by the host screen; both methods receive only the car number, never the row
     * position.
     */
    public interface Callback {
        void enterDetail(String car_no);
        void unlock(String car_no);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_car_unlock, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.carNoTextView.setText(workList.get(position).getCar_no());
        // Missing station parts become empty strings so the joined text never shows "null"; e.g.
        // code "S01" with a null name displays "S01".
        String station_cd = workList.get(position).getStation_cd() == null ? "" : workList.get(position).getStation_cd();
        String station_nm = workList.get(position).getStation_nm() == null ? "" : workList.get(position).getStation_nm();
        holder.stationCdTextView.setText(station_cd + station_nm);
        // Only an unlock status of exactly "Y" gets the grey background; null or any other value
        // stays green.
        if (workList.get(position).getUnlock_status() != null && workList.get(position).getUnlock_status().equals("Y")) {
            holder.unlockLayout.setBackground(context.getDrawable(R.drawable.button_grey));
        } else {
            holder.unlockLayout.setBackground(context.getDrawable(R.drawable.button_green));
        }

    }

    /**
     * Keeps a reference to the caller's list rather than a copy, and logs the whole list as JSON
     * at verbose level before redrawing.
     */
    public void setData(List<DataLockedCar> list) {
        Log.v(TAG, "setData: " + "gson.toJson(item) : " + new Gson().toJson(list));

        workList = list;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so a recycled holder is only
        // reused for the same position.
        return position;
    }

    @Override
    public int getItemCount() {
        return workList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder  {

        public LinearLayout layout2;
        public TextView carNoTextView, stationCdTextView;
        public ConstraintLayout unlockLayout, detailLayout;


        public ViewHolder(final View view) {
            super(view);


            layout2 = view.findViewById(R.id.layout2);
            carNoTextView = view.findViewById(R.id.car_no_textview);
            stationCdTextView = view.findViewById(R.id.station_cd_textview);
            unlockLayout = view.findViewById(R.id.unlock_layout);
            detailLayout = view.findViewById(R.id.detail_layout);

            unlockLayout.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When the shared rapid-tap check reports true, the tap is ignored before any
                    // list lookup.
                    if (Utils.isFastDoubleClick()) {
                        return;
                    }
                    // A holder being removed or not yet laid out has no adapter position, and
                    // indexing workList with it would fail, so the tap is dropped.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (callback != null) {
                        // Unlock is requested only when the status is null or exactly "N"; a row
                        // marked "Y" or any other value ignores the tap.
                        if (workList.get(getAdapterPosition()).getUnlock_status() == null || workList.get(getAdapterPosition()).getUnlock_status().equals("N")) {
                            callback.unlock(workList.get(getAdapterPosition()).getCar_no());
                        }
                    }
                }
            });
            detailLayout.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Utils.isFastDoubleClick()) {
                        return;
                    }
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (callback != null) {
                        callback.enterDetail(workList.get(getAdapterPosition()).getCar_no());
                    }
                }
            });
        }
    }

}
