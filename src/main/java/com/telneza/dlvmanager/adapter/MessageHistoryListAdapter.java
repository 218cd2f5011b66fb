/*
 * Feeds a ListView of message history rows, each showing a title, a notice time and the content of
 * one DataMessageHistory. As in MenuListAdapter, getView inflates list_message_history only when
 * no recycled view is passed in. It keeps the looked-up child views in a ViewHolder tag and
 * rebinds every text on each call.
 */
package com.telneza.dlvmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.data.DataMessageHistory;

import java.util.List;

public class MessageHistoryListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater = null;
    List<DataMessageHistory> workList;

    public MessageHistoryListAdapter(Context ctx, List<DataMessageHistory> workList) {
        this.context = ctx;
        this.workList = workList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return workList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        ViewHolder holder;

        if (convertView == null) {
            vi = inflater.inflate(R.layout.list_message_history, null);

            holder = new ViewHolder();

            holder.layoutMain = vi.findViewById(R.id.layoutMain);
            holder.txtTitle = vi.findViewById(R.id.txtTitle);
            holder.txtDT = vi.findViewById(R.id.txtDT);
            holder.txtContent = vi.findViewById(R.id.txtContent);

            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        //內容
        holder.txtTitle.setText(workList.get(position).getTitle() == null ? "" : workList.get(position).getTitle());
        holder.txtDT.setText(workList.get(position).getNotice_time() == null ? "" : workList.get(position).getNotice_time());
        holder.txtContent.setText(workList.get(position).getContent() == null ? "" : workList.get(position).getContent());

        // The main layout carries the holder as its tag, so the row's text views can be reached
        // from that view.
        holder.layoutMain.setTag(holder);

        return vi;
    }

    public static class ViewHolder {
        public int position;
        public LinearLayout layoutMain;
        public TextView txtTitle, txtDT, txtContent;
    }
}
