/*
 * Displays abnormal daily check items read-only, each row holding a name and a normal/abnormal
 * radio pair from a DataItemLayer1. The constructor keeps the given list, or an empty one if it is
 * null. Binding copies each detail entry's checked flag onto the buttons. Both buttons are made
 * non-clickable. The only interaction is a touch on an abnormal button that is already checked,
 * which calls Callback.onAbnormalClick with the row position.
 */
package com.telneza.dlvmanager.adapter.carCheck;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.data.item.DataItemLayer1;
import com.telneza.dlvmanager.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 異常車檢項目列表的介面提供器
 */
public class ErrorCheckDailyAdapter extends RecyclerView.Adapter<ErrorCheckDailyAdapter.ViewHolder> {

    private Context context;
    private Callback callback;
    private LayoutInflater inflater = null;
    /**
     * 存放要顯示的項目
     */
    List<DataItemLayer1> workList = new ArrayList<>();

    public ErrorCheckDailyAdapter(Context context, List<DataItemLayer1> workList,Callback callback) {
        this.context = context;
        if(workList != null){
            this.workList = workList;
        }
        this.callback = callback;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_car_check_daily, parent, false);

        return new ViewHolder(view);
    }

    /**
     * 實際顯示元件
     * @param position position
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Each item's detail list needs at least two entries with non-null checked values; entry 0
        // drives the normal button and entry 1 the abnormal one. Nothing listens for checked
        // changes here, so these setChecked calls only update the display.
        viewHolder.normalRadioButton.setText(workList.get(position).getDetail().get(0).getName());
        viewHolder.abnormalRadioButton.setText(workList.get(position).getDetail().get(1).getName());
        viewHolder.nameTextView.setText(workList.get(position).getName() == null ? "" : workList.get(position).getName());
        viewHolder.normalRadioButton.setChecked(workList.get(position).getDetail().get(0).getChecked().equals("Y") );
        viewHolder.abnormalRadioButton.setChecked(workList.get(position).getDetail().get(1).getChecked().equals("Y"));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public RadioButton normalRadioButton,abnormalRadioButton;
        public TextView nameTextView;

        public ViewHolder(View view) {
            super(view);
            nameTextView = view.findViewById(R.id.name_textview);
            normalRadioButton = view.findViewById(R.id.normal_radio_button);
            abnormalRadioButton = view.findViewById(R.id.abnormal_radio_button);
            // With both buttons non-clickable, taps do not change their checked state; the touch
            // listener below still runs, because setClickable does not turn off touch listeners.
            normalRadioButton.setClickable(false);
            abnormalRadioButton.setClickable(false);
            abnormalRadioButton.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getActionMasked() != MotionEvent.ACTION_DOWN) {
                        return false;
                    }
                    if (Utils.isFastDoubleClick()) {   // 判斷是否多次點擊
                        return false;
                    }
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return false;
                    }
                    // Only a row bound as abnormal reports the click, and a touch on an unchecked
                    // abnormal button does nothing. Returning false leaves the event to the
                    // button's own handling.
                    if(abnormalRadioButton.isChecked()){
                        callback.onAbnormalClick(getAdapterPosition());
                    }

                    return false;
                }
            });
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
        // One view type per position means a holder is never rebound to a different row.
        return position;
    }

    // 返回列表中的項目數。
    @Override
    public int getItemCount() {
        return workList.size();
    }

    /**
     * 異常項目點擊的 callback
     */
    public interface Callback {
        void onAbnormalClick(int position);
    }
}
