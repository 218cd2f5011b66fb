/*
 * Lists drivers by name and area type name, with a check mark on selected ones, and filters them
 * by area type code plus a name search. The constructor copies the given list into workFullList,
 * and every filter pass scans that copy. A pass keeps drivers whose area type code contains
 * areaTypeCd and, for a non-empty query, whose name contains the query regardless of case. Results
 * are written back into workList, the list the caller passed in, which is cleared and refilled, so
 * the caller's list changes too.
 */
package com.telneza.dlvmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.data.DataDlvInfoDriverData;

import java.util.ArrayList;
import java.util.List;

public class DlvDriverListAdapter extends BaseAdapter implements Filterable {

    private Context context;
    private LayoutInflater inflater = null;
    String areaTypeCd;
    List<DataDlvInfoDriverData> workList;
    List<DataDlvInfoDriverData> workFullList;

    /**
     * Takes effect only on the next filter call; nothing here refilters or redraws.
     */
    public void setAreaTypeCd(String key) {
        areaTypeCd = key;
    }

    public String getsAreaTypeCd() {
        return areaTypeCd;
    }

    public DlvDriverListAdapter(Context context, List<DataDlvInfoDriverData> workList, String sKey) {

        this.context = context;
        areaTypeCd = sKey;
        this.workList = workList;
        // Copy taken once, so drivers added to the caller's list later are never seen by the
        // filter.
        this.workFullList = new ArrayList<>(workList);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return workList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the index rather than the driver object.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        DlvDriverListAdapter.ViewHolder holder;
        if (convertView == null) {
            view = inflater.inflate(R.layout.list_dlv_driver, null);
            holder = new DlvDriverListAdapter.ViewHolder();

            holder.layoutMain = view.findViewById(R.id.layoutMain);
            holder.txtName = view.findViewById(R.id.txtName);
            holder.txtAreaTypeNM = view.findViewById(R.id.txtAreaTypeNM);
            holder.imgCheck = view.findViewById(R.id.imgCheck);

            view.setTag(holder);
        } else {
            holder = (DlvDriverListAdapter.ViewHolder) view.getTag();
        }

        holder.txtName.setText(workList.get(i).getName() == null ? "" : workList.get(i).getName());
        holder.txtAreaTypeNM.setText(workList.get(i).getArea_type_nm() == null ? "" : workList.get(i).getArea_type_nm());

        if(workList.get(i).isSelected()) {
            holder.imgCheck.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the check mark's space entirely when the driver is not selected.
            holder.imgCheck.setVisibility(View.GONE);
        }

        holder.layoutMain.setTag(holder);

        return view;
    }

    public static class ViewHolder {
        public LinearLayout layoutMain;

        public TextView txtName;
        public TextView txtAreaTypeNM;
        public ImageView imgCheck;

        public int position;
    }

    @Override
    public Filter getFilter() {
        return exampleFilter;
    }

    //데이터 필터링 작업
    private Filter exampleFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<DataDlvInfoDriverData> filterList = new ArrayList<>();
            // An empty query still applies the area rule, so clearing the search shows only
            // drivers in the current area, not the whole copy.
            if(constraint == null || constraint.length() == 0) {
                for (DataDlvInfoDriverData item: workFullList) {
                    // A substring test, not equality: with areaTypeCd "A1", an item whose code is
                    // "A1,B2" is kept, and one with a null code is always dropped.
                    if (item.getArea_type_cd() != null && item.getArea_type_cd().contains(areaTypeCd)) {
                        filterList.add(item);
                    }
                }
            } else {
                // The query is lowercased and trimmed once; e.g. " Ab " becomes "ab" and matches a
                // name "CABLE", which is lowercased to "cable".
                String filterPattern = constraint.toString().toLowerCase().trim();

                for (DataDlvInfoDriverData item : workFullList) {
                    if (item.getArea_type_cd() != null && item.getArea_type_cd().contains(areaTypeCd)) {
                        if (item.getName() != null && item.getName().toLowerCase().contains(filterPattern)) {
                            filterList.add(item);
                        }
                    }
                }
            }

            //result객체라는 리턴객체를 만들어서 넘어오는 값 리턴
            FilterResults results = new FilterResults();
            results.values = filterList;

            return results;
        }

        //리턴된 필터링 값을 원래 저장되어 있는 배열 값에 업데이트
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread after the background filtering pass; clearing first means
            // the results replace the shown rows rather than being appended.
            workList.clear();
            workList.addAll((List) results.values);
            notifyDataSetChanged();
        }
    };
}
