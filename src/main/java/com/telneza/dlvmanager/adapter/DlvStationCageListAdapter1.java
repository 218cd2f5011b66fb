/*
 * Shows the same area rows as the RecyclerView cage adapter, inside a ListView-style BaseAdapter.
 * Row views are recycled through convertView, and each row keeps a ViewHolder in its tag so the
 * view lookups happen only once per inflated row. Binding is one way: the name and the three
 * counts are copied from the list into the fields, and nothing here reads edited text back into
 * the list.
 */
package com.telneza.dlvmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.data.DataDlvStationCageSend;

import java.util.List;

public class DlvStationCageListAdapter1 extends BaseAdapter {
    private LayoutInflater inflater = null;
    private Context context;
    List<DataDlvStationCageSend> workList;

    public DlvStationCageListAdapter1(Context ctx, List<DataDlvStationCageSend> workList) {
        context = ctx;
        this.workList = workList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() { return workList.size();}

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, rather than the list element at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        
        View vi=convertView;
        // A null convertView means no row is available for reuse, so a new row is inflated and its
        // child views are looked up once and cached in the holder.
        if(convertView==null)
        {
            vi = inflater.inflate(R.layout.view_cage_item, null);
            holder = new ViewHolder();

            holder.layoutMain = (LinearLayout) vi.findViewById(R.id.layoutMain);
            holder.txtName = (TextView) vi.findViewById(R.id.txtName);
            holder.editNormalCage = (EditText) vi.findViewById(R.id.editNormalCage);
            holder.editLowTempCage = (EditText) vi.findViewById(R.id.editLowTempCage);
            holder.editPallet = (EditText) vi.findViewById(R.id.editPallet);

            vi.setTag(holder);
        }
        else
            holder=(ViewHolder)vi.getTag();

        holder.txtName.setText(workList.get(position).getArea_nm() == null ? "" : workList.get(position).getArea_nm());
        // Concatenating with "" turns each int count into its decimal text for the EditText.
        holder.editNormalCage.setText(""+workList.get(position).getNormalcage());
        holder.editLowTempCage.setText(""+workList.get(position).getLowtempcage());
        holder.editPallet.setText(""+workList.get(position).getPallet());
        // The row's main layout also carries the holder as its tag, so code that only has that
        // layout can reach the holder's fields.
        holder.layoutMain.setTag(holder);

        return vi;
    }

    public static class ViewHolder {
        public LinearLayout layoutMain;
        public int position;
        TextView txtName;
        EditText editNormalCage;
        EditText editLowTempCage;
        EditText editPallet;
    }
}
