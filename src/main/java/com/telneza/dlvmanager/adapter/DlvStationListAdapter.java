/*
 * Lists stations by customer number and name, and supports a case-insensitive text filter over
 * both fields. The constructor snapshots the initial list into workFullList, and every filter pass
 * searches that snapshot. publishResults then clears the displayed list and refills it with the
 * matches, so the full set survives repeated narrowing. Because the displayed list is the caller's
 * own object, filtering also changes the contents of the list the caller holds.
 */
package com.telneza.dlvmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.data.DataDlvInfoStation;

import java.util.ArrayList;
import java.util.List;

public class DlvStationListAdapter extends BaseAdapter implements Filterable {
    private LayoutInflater inflater = null;
    private Context context;
    List<DataDlvInfoStation> workList;
    /**
     * Copy taken once at construction; later changes to the caller's list are not reflected in it.
     */
    List<DataDlvInfoStation> workFullList;

    public DlvStationListAdapter(Context ctx, List<DataDlvInfoStation> workList) {
        context = ctx;
        this.workList = workList;
        workFullList = new ArrayList<>(workList);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() { return workList.size();}

    @Override
    public Object getItem(int position) {
        // Returns the position, not the station at that position.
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
        // Inflates and caches the child views only when no recycled row is supplied; otherwise the
        // holder stored in the row's tag is reused.
        if(convertView==null)
        {
            vi = inflater.inflate(R.layout.list_dlv_station, null);
            holder = new ViewHolder();

            holder.layoutMain = (LinearLayout) vi.findViewById(R.id.layoutMain);
            holder.txtCustNo = (TextView) vi.findViewById(R.id.txtCustNo);
            holder.txtCName = (TextView) vi.findViewById(R.id.txtCName);

            vi.setTag(holder);
        }
        else
            holder=(ViewHolder)vi.getTag();

        holder.txtCustNo.setText(workList.get(position).getCust_no() == null ? "" : workList.get(position).getCust_no());
        holder.txtCName.setText(workList.get(position).getCname() == null ? "" : workList.get(position).getCname());
        holder.layoutMain.setTag(holder);

        return vi;
    }
    
    public static class ViewHolder {
        public LinearLayout layoutMain;
        public int position;
        public TextView txtCustNo;
        public TextView txtCName;
    }

    @Override
    public Filter getFilter() {
        return exampleFilter;
    }

    private Filter exampleFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<DataDlvInfoStation> filterList = new ArrayList<>();

            // A null or empty constraint restores every station from the snapshot.
            if(constraint == null || constraint.length() == 0) {
                filterList.addAll(workFullList);
            } else {
                // The pattern is lowercased and trimmed. Example: " AB " becomes "ab" and matches
                // customer number "c-ab1" or any name containing "ab". A constraint of only spaces
                // trims to "", which contains-matches every item that has a non-null number or
                // name.
                String filterPattern = constraint.toString().toLowerCase().trim();

                for(DataDlvInfoStation item: workFullList){
                    if((item.getCust_no() != null && item.getCust_no().toLowerCase().contains(filterPattern)) ||
                    (item.getCname() != null && item.getCname().toLowerCase().contains(filterPattern))) {
                        filterList.add(item);
                    }
                }
            }

            FilterResults results = new FilterResults();
            results.values = filterList;

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            workList.clear();
            workList.addAll((List)results.values);
            notifyDataSetChanged();
        }
    };
    String sKey;
}
