/*
 * Feeds a ListView of menu entries, each row showing a function name, an optional count and an
 * icon picked by matching that name. getView inflates a row only when no recycled view is passed
 * in. It caches the row's child views in a ViewHolder stored as the view's tag, then rebinds every
 * field from the DataMenu at that position. The constructor keeps the caller's list itself, so
 * that list's size at each getCount call sets the row count.
 */
package com.telneza.dlvmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.data.DataMenu;

import java.util.List;

public class MenuListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater = null;
    List<DataMenu> workList;

    public MenuListAdapter(Context ctx, List<DataMenu> workList) {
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
            vi = inflater.inflate(R.layout.list_menu, null);

            holder = new ViewHolder();

            holder.layoutMain = vi.findViewById(R.id.layoutMain);
            holder.imgIcon = vi.findViewById(R.id.imgIcon);
            holder.txtNum = vi.findViewById(R.id.txtNum);
            holder.txtName = vi.findViewById(R.id.txtName);

            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        //數量
        if (workList.get(position).getNum() == 0) {
            holder.txtNum.setVisibility(View.GONE);
        } else {
            holder.txtNum.setVisibility(View.VISIBLE);
            holder.txtNum.setText("" + workList.get(position).getNum());
        }

        holder.position = position;
        holder.txtName.setText(workList.get(position).getFunction());

        // Visibility is reset first because a recycled row may have been left INVISIBLE. A name
        // with no matching branch stays INVISIBLE, which keeps the icon's space in the row. Two of
        // the names share the error-report icon, and the function name must be non-null for
        // equals.
        holder.imgIcon.setVisibility(View.VISIBLE);
        if (workList.get(position).getFunction().equals("歷史資料查詢")) {
            holder.imgIcon.setImageResource(R.drawable.ic_history);
        } else if (workList.get(position).getFunction().equals("派車作業")) {
            holder.imgIcon.setImageResource(R.drawable.ic_delivery);
        } else if (workList.get(position).getFunction().equals("異常管理")) {
            holder.imgIcon.setImageResource(R.drawable.ic_errorreport);
        } else if (workList.get(position).getFunction().equals("補單作業")) {
            holder.imgIcon.setImageResource(R.drawable.ic_errorreport);
        } else {
            holder.imgIcon.setVisibility(View.INVISIBLE);
        }

        // Stores the holder, including the position just set, on the main layout so code given
        // that view can tell which row it belongs to.
        holder.layoutMain.setTag(holder);

        return vi;
    }

    public static class ViewHolder {
        public int position;
        public LinearLayout layoutMain;
        public ImageView imgIcon;
        public TextView txtNum, txtName;
    }
}
