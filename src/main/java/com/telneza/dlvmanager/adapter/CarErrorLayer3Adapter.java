/*
 * Lists the sub-errors of one item, each labelled "(n) name" and carrying a fix button. The button
 * is hidden when buttonDesc is "開始處理". Otherwise it shows green "排除" for unfixed errors and grey
 * "已排除" for the rest. Tapping a green button turns it grey and appends the error id to errorIds, a
 * list supplied by the caller; CarErrorLayer2Adapter passes one list to all its nested adapters.
 * Binding reads that list, so a marked error stays grey after a rebind or in a newly built
 * adapter.
 */
package com.telneza.dlvmanager.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.data.carErrorDetail.DataCarErrorDetailLayer2;
import com.telneza.dlvmanager.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CarErrorLayer3Adapter extends RecyclerView.Adapter<CarErrorLayer3Adapter.ViewHolder> {

    private String TAG = getClass().getName();
    private Context context;
    private LayoutInflater inflater = null;

    List<DataCarErrorDetailLayer2> workList = new ArrayList<>();
    String buttonDesc;
    String remark;
    /**
     * Mutated in place by fix-button clicks and never cleared here, so the caller that passed it
     * in sees every added id.
     */
    List<Long> errorIds;

    public CarErrorLayer3Adapter(Context ctx, String buttonDesc, List<DataCarErrorDetailLayer2> values, String remark, List<Long> errorIds) {
        context = ctx;
        this.buttonDesc = buttonDesc;
        this.workList = values;
        this.remark = remark;
        this.errorIds = errorIds;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public CarErrorLayer3Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_car_error_layer3, parent, false);
        return new CarErrorLayer3Adapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CarErrorLayer3Adapter.ViewHolder holder, int position) {
        // A null name falls back to error_type; position 1 with a null name and type "X" shows
        // "(2) X".
        holder.nameTextView.setText("(" + (position + 1) + ") " + (workList.get(position).getName() == null ? workList.get(position).getError_type() : workList.get(position).getName()));
        holder.nameTextView.setVisibility(View.VISIBLE);
        // The remark input is always hidden on bind.
        holder.remarkTextInputLayout.setVisibility(View.GONE);
        // buttonDesc must be non-null. The button's colour and label are still set below while it
        // is hidden.
        if (buttonDesc.equals("開始處理")) {
            holder.fixButton.setVisibility(View.GONE);
        } else {
            holder.fixButton.setVisibility(View.VISIBLE);
        }
        // status_desc must be non-null. Only "未排除" gives a clickable green "排除" button, unless
        // the item is already in errorIds; anything else shows grey "已排除".
        if (workList.get(position).getStatus_desc().equals("未排除") && !errorIds.contains(workList.get(position).getError_id())) {
            holder.fixButton.setBackgroundResource(R.drawable.button_green);
            holder.fixButton.setText("排除");
        } else {
            holder.fixButton.setBackgroundResource(R.drawable.button_grey);
            holder.fixButton.setText("已排除");
        }
    }

    /**
     * Replaces the list but leaves errorIds alone, so ids already marked still show grey if they
     * reappear.
     */
    public void setData(List<DataCarErrorDetailLayer2> values) {
        Log.v(TAG, "setData: gson.toJson(item) : " + new Gson().toJson(values));
        workList = values;
        notifyDataSetChanged();
    }

    /**
     * Returns the same list that was passed in, not a copy.
     */
    public List<Long> getErrorIds() {
        return errorIds;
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
        public TextView nameTextView;
        public TextInputLayout remarkTextInputLayout;
        public TextInputEditText remarkTextInputEditText;
        public Button fixButton;

        public ViewHolder(View view) {
            super(view);
            nameTextView = view.findViewById(R.id.name_textview);
            fixButton = view.findViewById(R.id.fix_button);
            remarkTextInputLayout = view.findViewById(R.id.remark_textinputlayout);
            remarkTextInputEditText = view.findViewById(R.id.remark_textinputedittext);

            fixButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.isFastDoubleClick()) {
                        return;
                    }
                    // The button label is the only state checked. Switching it to "已排除" stops a
                    // second add for this row, and a later bind keeps it for ids in errorIds.
                    if (fixButton.getText().equals("排除")) {
                        fixButton.setText("已排除");
                        fixButton.setBackgroundResource(R.drawable.button_grey);
                        // The item is looked up by the holder's adapter position at click time.
                        errorIds.add(workList.get(getAdapterPosition()).getError_id());
                    }
                }
            });
        }
    }
}
