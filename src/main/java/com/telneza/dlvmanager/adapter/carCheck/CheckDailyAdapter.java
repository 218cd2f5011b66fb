/*
 * Binds daily check items to rows, each with a name and a normal/abnormal radio pair, and reports
 * the abnormal choice back through Callback. Each DataItemLayer1 supplies its name and a detail
 * list: entry 0 labels the normal button and entry 1 the abnormal one. Checked-state changes on
 * either button go to onAbnormalCheck as the abnormal state. A touch on the abnormal button first
 * checks it and then calls onAbnormalClick. Rows whose abnormal detail already has m_olderror Y
 * are shown as abnormal and locked.
 */
package com.telneza.dlvmanager.adapter.carCheck;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.data.item.DataItemLayer1;
import com.telneza.dlvmanager.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 每日車檢項目列表的介面提供器
 */
public class CheckDailyAdapter extends RecyclerView.Adapter<CheckDailyAdapter.ViewHolder> {

    private String TAG = this.getClass().getName();
    private Context context;
    private Callback callback;
    private LayoutInflater inflater = null;
    /**
     * 存放要顯示的項目
     */
    List<DataItemLayer1> workList = new ArrayList<>();

    /**
     * Every listener calls the callback without a null check, so it must be non-null.
     */
    public CheckDailyAdapter(Context context,Callback callback) {
        this.context = context;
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
        // Each item's detail list needs at least two entries, and entry 1's m_olderror must be
        // non-null.
        viewHolder.normalRadioButton.setText(workList.get(position).getDetail().get(0).getName());
        viewHolder.abnormalRadioButton.setText(workList.get(position).getDetail().get(1).getName());
        viewHolder.nameTextView.setText(workList.get(position).getName() == null ? "" : workList.get(position).getName());
        if(workList.get(position).getDetail().get(1).getM_olderror().equals("Y")){
            // This setChecked also fires the abnormal checked-change listener, so binding a locked
            // row reports onAbnormalCheck(position, true) when the holder has a position.
            // Clickable is never set back to true. That holds because each position gets its own
            // view type and therefore its own holder.
            viewHolder.abnormalRadioButton.setChecked(true);
            viewHolder.normalRadioButton.setClickable(false);
            viewHolder.abnormalRadioButton.setClickable(false);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

    public RadioButton normalRadioButton,abnormalRadioButton;
    public TextView nameTextView;
        public ViewHolder(View view) {
            super(view);
            nameTextView = view.findViewById(R.id.name_textview);
            normalRadioButton = view.findViewById(R.id.normal_radio_button);
            abnormalRadioButton =view.findViewById(R.id.abnormal_radio_button);
            normalRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The value is inverted because this is the normal button: checking it reports
                    // abnormal false, and unchecking it reports abnormal true.
                    callback.onAbnormalCheck(getAdapterPosition(),!b);
                }
            });
            // Acts only on ACTION_DOWN, so once per tap; Utils.isFastDoubleClick additionally
            // filters rapid repeated taps. Returning false lets the button's own touch
            // handling continue.
            abnormalRadioButton.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getActionMasked() != MotionEvent.ACTION_DOWN) {
                        return false;
                    }
                    if (Utils.isFastDoubleClick()) {   //判斷是否多次點擊
                        return false;
                    }
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return false;
                    }
                    // Checking first fires the checked-change listener below, so for a button not
                    // yet checked, onAbnormalCheck(position, true) arrives before
                    // onAbnormalClick(position). setClickable(false) does not stop a touch
                    // listener, so taps on a locked row still reach onAbnormalClick.
                    abnormalRadioButton.setChecked(true);
                    callback.onAbnormalClick(getAdapterPosition());
                    return false;
                }
            });
            abnormalRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    callback.onAbnormalCheck(getAdapterPosition(),b);
                }
            });
        }
    }

    public void setData(List<DataItemLayer1> workList){
        // Passes the list as Gson JSON, with this class's tag, to Utils.customLogd, then stores
        // the caller's list itself and redraws all rows.
        Utils.customLogd(new Gson().toJson(workList), TAG);
        this.workList = workList;
        this.notifyDataSetChanged();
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

    /**
     * 異常項目點擊與勾選的 callback
     */
    public interface Callback {
        void onAbnormalClick(int position);
        void onAbnormalCheck(int position,boolean ischecked);
    }
}
