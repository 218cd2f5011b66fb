/*
 * Shows DataItemLayer2 check items as read-only rows: the name, the inspection text, and a
 * normal/abnormal radio pair whose state comes from the item's first two options. The list comes
 * from the constructor or from setData, and both keep the caller's list rather than a copy. The
 * user cannot toggle either radio button. A tap on the abnormal button reaches
 * Callback.onAbnormalClick only when that button is already checked, so the receiver hears only
 * about rows flagged abnormal.
 */
package com.telneza.dlvmanager.adapter.stackerCheck;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.data.item.DataItemLayer2;
import com.telneza.dlvmanager.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ErrorStackerCheckDailyAdapter extends RecyclerView.Adapter<ErrorStackerCheckDailyAdapter.ViewHolder> {
    List<DataItemLayer2> workList = new ArrayList<>();
    private LayoutInflater inflater = null;
    private Context context;
    private Callback callback;

    public ErrorStackerCheckDailyAdapter(Context ctx, List<DataItemLayer2> workList, Callback callback) {
        context = ctx;
        // A null list leaves the empty list from the field initializer in place, so getItemCount
        // returns 0 instead of failing.
        if (workList != null){
            this.workList = workList;
        }
        this.callback = callback;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_stacker_check_daily, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        viewHolder.nameTextView.setText(workList.get(position).getName() == null ? "" : workList.get(position).getName());
        viewHolder.inspectionTextview.setText(workList.get(position).getInspection() != null ? workList.get(position).getInspection() : "");
        // Option index 0 drives the normal button and index 1 drives the abnormal one, so every
        // item needs at least two options. Only the abnormal button takes its text from its
        // option; the normal button keeps its layout text.
        viewHolder.abnormalRadioButton.setText(workList.get(position).getOptions().get(1).getName());
        // An option counts as checked only when its flag equals "Y"; any other value leaves the
        // button unchecked.
        viewHolder.normalRadioButton.setChecked(workList.get(position).getOptions().get(0).getChecked().equals("Y"));
        viewHolder.abnormalRadioButton.setChecked(workList.get(position).getOptions().get(1).getChecked().equals("Y"));

    }

    public void setData(List<DataItemLayer2> data) {
        workList = data;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is reused only for the position it was
        // created for.
        return position;
    }

    @Override
    public int getItemCount() {
        return workList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameTextView;
        public TextView inspectionTextview;
        public RadioButton normalRadioButton;
        public RadioButton abnormalRadioButton;

        public ViewHolder(View view) {
            super(view);
            nameTextView = view.findViewById(R.id.name_textview);
            inspectionTextview = view.findViewById(R.id.inspection_textview);
            normalRadioButton = view.findViewById(R.id.normal_radio_button);
            abnormalRadioButton = view.findViewById(R.id.abnormal_radio_button);
            // Both buttons are made non-clickable, so taps cannot change their checked state; the
            // touch listener below still receives the touches.
            normalRadioButton.setClickable(false);
            abnormalRadioButton.setClickable(false);
            abnormalRadioButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Acts only on ACTION_DOWN, so once per tap. isFastDoubleClick drops taps
                    // that arrive close together.
                    if (motionEvent.getActionMasked() != MotionEvent.ACTION_DOWN) {
                        return false;
                    }
                    if (Utils.isFastDoubleClick()) {
                        return false;
                    }
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return false;
                    }
                    // Only a row already marked abnormal reports the tap. Returning false in every
                    // branch lets the button's own touch handling continue.
                    if (abnormalRadioButton.isChecked()) {
                        callback.onAbnormalClick(getAdapterPosition());
                    }
                    return false;
                }
            });
        }
    }

    public interface Callback {
        void onAbnormalClick(int position);
    }

}
