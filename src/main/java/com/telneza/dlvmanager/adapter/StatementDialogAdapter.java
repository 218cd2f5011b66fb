/*
 * Lists strings for a dropdown using the auto_complete_layout row. The 待確認 entry is greyed out and
 * disabled whenever remain is 0 or less, which includes remain passed as null.
 */
package com.telneza.dlvmanager.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.telneza.dlvmanager.R;

import java.util.ArrayList;
import java.util.List;

public class StatementDialogAdapter extends ArrayAdapter<String> {
    private List<String> data;
    private Integer remain;

    public StatementDialogAdapter(Context context, List<String> data, Integer remain) {
        super(context, R.layout.auto_complete_layout,data);
        this.data = data == null ? new ArrayList<>() : data;
        this.remain = remain == null ? 0 : remain;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        String str = data.get(position);
        //remain 不大於 0 時,待確認項目以灰色顯示且不可選
        if(!(str != null && str.equals("待確認") && remain <= 0)){
            v.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        }else {
            v.setBackgroundColor(getContext().getResources().getColor(R.color.light_grey));
        }
        return v;
    }

    @Override
    public boolean isEnabled(int position) {
        // Uses the same test as getView's colour choice, so a grey row is also one the user cannot
        // pick; every entry other than 待確認 stays enabled.
        return !data.get(position).equals("待確認") || remain > 0;
    }
}
