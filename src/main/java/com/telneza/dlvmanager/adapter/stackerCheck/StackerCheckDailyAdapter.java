/*
 * Lists DataItemLayer2 check items as editable rows with a name, inspection text and a
 * normal/abnormal radio pair, and reports changes back through Callback. Binding copies each
 * item's first two options into the buttons' text and checked state; an item whose abnormal option
 * carries an older error stays marked abnormal and locked. The radio listeners are set once per
 * view holder, so every change of checked state, whether from the user or from binding, reaches
 * onAbnormalCheck with the row position. The adapter only reads the items, so the receiver has to
 * update the data.
 */
package com.telneza.dlvmanager.adapter.stackerCheck;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.data.item.DataItemLayer2;
import com.telneza.dlvmanager.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class StackerCheckDailyAdapter extends RecyclerView.Adapter<StackerCheckDailyAdapter.ViewHolder> {
    List<DataItemLayer2> workList = new ArrayList<>();
    private LayoutInflater inflater = null;
    private Context context;
    private Callback callback;
    private String TAG = this.getClass().getName();
    public StackerCheckDailyAdapter(Context ctx, Callback callback) {
        context = ctx;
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
        // Each bound item is logged as JSON, so every bind also pays for a Gson serialization.
        Utils.customLogd(new Gson().toJson(workList.get(position)),TAG);
        viewHolder.nameTextView.setText(workList.get(position).getName() == null ? "" : workList.get(position).getName());
        viewHolder.inspectionTextview.setText(workList.get(position).getInspection() != null ? workList.get(position).getInspection() : "");
        viewHolder.normalRadioButton.setText(workList.get(position).getOptions().get(0).getName());
        viewHolder.abnormalRadioButton.setText(workList.get(position).getOptions().get(1).getName());
        // A null checked flag counts as unchecked, and only "Y" checks the button. Because the
        // listeners are already attached, setChecked here calls onAbnormalCheck whenever the state
        // actually changes during binding.
        viewHolder.normalRadioButton.setChecked(workList.get(position).getOptions().get(0).getChecked() != null && workList.get(position).getOptions().get(0).getChecked().equals("Y"));
        viewHolder.abnormalRadioButton.setChecked(workList.get(position).getOptions().get(1).getChecked() != null && workList.get(position).getOptions().get(1).getChecked().equals("Y"));
        // An older error forces the abnormal state on and blocks taps on both buttons. The else
        // branch restores clickability, because a holder locked for one bind can be bound again.
        if (workList.get(position).getOptions().get(1).getOlderror().equals("Y")) {
            viewHolder.abnormalRadioButton.setChecked(true);
            viewHolder.normalRadioButton.setClickable(false);
            viewHolder.abnormalRadioButton.setClickable(false);
        } else {
            viewHolder.normalRadioButton.setClickable(true);
            viewHolder.abnormalRadioButton.setClickable(true);
        }
    }

    public void setData(List<DataItemLayer2> data) {
        Utils.customLogd(new Gson().toJson(data),TAG);
        workList = data;
        this.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the item's own id, not from its position.
        return workList.get(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the item id narrowed to int, so each id gets its own holder pool and a
        // holder is reused only for an item with the same id.
        return workList.get(position).getId().intValue();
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
            normalRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The normal button reports the abnormal state as its inverse: checking normal
                    // gives onAbnormalCheck(position, false), and unchecking it gives true.
                    callback.onAbnormalCheck(getAdapterPosition(), !isChecked);
                }
            });
            abnormalRadioButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Acts only on ACTION_DOWN, so once per tap.
                    if (motionEvent.getActionMasked() != MotionEvent.ACTION_DOWN) {
                        return false;
                    }
                    if (Utils.isFastDoubleClick()) {
                        return false;
                    }
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return false;
                    }
                    // If the button was unchecked, checking it on ACTION_DOWN first fires the
                    // checked-change listener, so onAbnormalCheck(position, true) comes before
                    // onAbnormalClick. The touch listener runs even when the button is
                    // non-clickable, so locked rows still report the click.
                    abnormalRadioButton.setChecked(true);
                    callback.onAbnormalClick(getAdapterPosition());
                    // Returning false lets the button handle the rest of the tap in its usual way.
                    return false;
                }
            });
            abnormalRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    callback.onAbnormalCheck(getAdapterPosition(), isChecked);
                }
            });
        }
    }

    public interface Callback {
        void onAbnormalClick(int position);
        void onAbnormalCheck(int position, boolean isChecked);
    }

}
