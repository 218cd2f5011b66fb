/*
 * Binds delivery records to rows of the list_dlv_re layout and shows an OPT action whose label
 * depends on each record's repair status, passing taps on that action, the car number and the
 * phone icon to a Callback. workList holds the shown rows and workFullList a copy made at
 * construction. The filter keeps only records whose repair status equals the constraint, then
 * refills workList in place and redraws. Recycled rows keep a ViewHolder in their tag, and the
 * click handlers read the current position from it.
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
import com.telneza.dlvmanager.data.DataDlvGet;

import java.util.ArrayList;
import java.util.List;

public class DlvReListAdapter extends BaseAdapter implements Filterable {
    private Context context;
    /**
     * Shown rows; the caller's list object is kept and is cleared and refilled by publishResults.
     */
    List<DataDlvGet> workList;
    /**
     * Copied once in the constructor and used as the only source for filtering, so a filter can
     * return items an earlier filter removed.
     */
    List<DataDlvGet> workFullList;
    private LayoutInflater inflater = null;
    private Callback callback;
    String sKey;

    public void setSkey(String sKey) {
        this.sKey = sKey;
    }

    public String getsKey() {
        return sKey;
    }

    /**
     * Only the items in workList at this moment ever reach the filter, since workFullList is
     * copied here.
     */
    public DlvReListAdapter(Context context, List<DataDlvGet> workList, String sKey, Callback callback){
        this.context = context;
        this.workList = workList;
        workFullList = new ArrayList<>(workList);
        this.callback = callback;
        this.sKey = sKey;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        final ViewHolder holder;
        if(convertView == null){
            vi = inflater.inflate(R.layout.list_dlv_re, null);
            holder = new ViewHolder();
            holder.layoutMain = (LinearLayout)vi.findViewById(R.id.layoutMain);
            holder.txtDepartureDate = (TextView) vi.findViewById(R.id.txtDepartureDate);
            holder.txtOrdNo = (TextView)vi.findViewById(R.id.txtOrdNo);
            holder.txtOPT = (TextView)vi.findViewById(R.id.txtOPT);
            holder.txtPickCustNm = (TextView)vi.findViewById(R.id.txtPickCustNm);
            holder.txtPickCustNo = (TextView) vi.findViewById(R.id.txtPickCustNo);
            holder.txtStatus = (TextView) vi.findViewById(R.id.txtStatus);
            holder.txtDlvCustNm = (TextView) vi.findViewById(R.id.txtDlvCustNm);
            holder.txtDlvCustNo = (TextView) vi.findViewById(R.id.txtDlvCustNo);
            holder.txtDriver = (TextView) vi.findViewById(R.id.txtDriver);
            holder.txtCarNo = (TextView) vi.findViewById(R.id.txtCarNo);
            holder.imgPhoneCall = (ImageView) vi.findViewById(R.id.imgPhoneCall);

            // Handlers are set once per inflated row, so they find the record through the holder
            // tag, whose position is refreshed on each bind, not through a captured index.
            holder.txtOPT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(callback!=null){
                        ViewHolder viewHolder = (ViewHolder)v.getTag();
                        callback.onOptClick(workList.get(viewHolder.position));
                    }
                }
            });
            holder.txtCarNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(callback!=null){
                        ViewHolder viewHolder = (ViewHolder)v.getTag();
                        callback.onCarNoClick(workList.get(viewHolder.position));
                    }
                }
            });
            holder.imgPhoneCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(callback!=null){
                        ViewHolder viewHolder = (ViewHolder)v.getTag();
                        callback.onCallClick(workList.get(viewHolder.position).getPhone());
                    }
                }
            });
            vi.setTag(holder);
        }else{
            holder = (ViewHolder)vi.getTag();
        }

        // Must be updated on every bind because the handlers above read it at click time.
        holder.position = position;

        // Even rows get a translucent tint and odd rows a transparent color, so alternate rows are
        // shaded and a reused row always gets the right one.
        if(position%2==0){
            holder.layoutMain.setBackgroundColor(0x44437dc7);
        }else{
            holder.layoutMain.setBackgroundColor(0x00000000);
        }
        // A date of at least ten characters loses its first five and has dashes turned into
        // slashes, so yyyy-MM-dd shows as MM/dd; shorter values are shown as they are.
        if(workList.get(position).getDeparture_date()!=null) {

            if(workList.get(position).getDeparture_date().length()>=10) {
                holder.txtDepartureDate.setText(workList.get(position).getDeparture_date().substring(5).replace("-", "/"));
            }else{
                holder.txtDepartureDate.setText(workList.get(position).getDeparture_date());
            }
        }else{
            holder.txtDepartureDate.setText("");
        }

        holder.txtOrdNo.setText(workList.get(position).getOrd_no()==null?"":workList.get(position).getOrd_no());
        // Hidden first so a reused row does not keep a label from an earlier record; it is shown
        // again only for a repair status of N or FAIL, compared case-insensitively, and
        // getRepair_status must not be null.
        holder.txtOPT.setVisibility(View.INVISIBLE);
        if(workList.get(position).getRepair_status().equalsIgnoreCase("N")){
            holder.txtOPT.setText("申請");
            holder.txtOPT.setVisibility(View.VISIBLE);
        }else if(workList.get(position).getRepair_status().equalsIgnoreCase("FAIL")){
            holder.txtOPT.setText("審核結果");
            holder.txtOPT.setVisibility(View.VISIBLE);
        }

        // Null fields are shown as empty strings so no old text survives on a recycled row.
        holder.txtPickCustNm.setText(workList.get(position).getPick_cust_nm()==null?"":workList.get(position).getPick_cust_nm());
        holder.txtPickCustNo.setText(workList.get(position).getPick_cust_no()==null?"":workList.get(position).getPick_cust_no());
        holder.txtStatus.setText(workList.get(position).getStatus_desc()==null?"":workList.get(position).getStatus_desc());
        holder.txtDlvCustNm.setText(workList.get(position).getDlv_cust_nm()==null?"":workList.get(position).getDlv_cust_nm());
        holder.txtDlvCustNo.setText(workList.get(position).getDlv_cust_no()==null?"":workList.get(position).getDlv_cust_no());
        holder.txtDriver.setText(workList.get(position).getDriver()==null?"":workList.get(position).getDriver());
        holder.txtCarNo.setText(workList.get(position).getCar_no()==null?"":workList.get(position).getCar_no());

        // Tags let each listener resolve the row it belongs to at the time of the click.
        holder.imgPhoneCall.setTag(holder);
        holder.txtOPT.setTag(holder);
        holder.txtCarNo.setTag(holder);
        holder.layoutMain.setTag(holder);
        return vi;
    }

    @Override
    public Filter getFilter() {
        return exampleFilter;
    }

    private Filter exampleFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<DataDlvGet> filterList = new ArrayList<>();
            // Lowercased and trimmed, so " fail " matches a status of FAIL; an empty constraint
            // keeps only items whose repair status is empty.
            String filterPattern = constraint.toString().toLowerCase().trim();

            for(DataDlvGet item : workFullList){
                // Whole-value, case-insensitive match, unlike a substring search.
                if(item.getRepair_status().equalsIgnoreCase(filterPattern)){
                    filterList.add(item);
                }
            }

            FilterResults results = new FilterResults();
            results.values = filterList;

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            workList.clear();
            workList.addAll((List) results.values);
            notifyDataSetChanged();
        }
    };

    /**
     * Implemented by the owning screen; the phone icon passes only the record's phone value.
     */
    public interface Callback{
        public void onOptClick(DataDlvGet item);
        public void onCarNoClick(DataDlvGet item);
        public void onCallClick(String phone);
    }

    /**
     * Caches a row's child views so a recycled row is rebound without repeating findViewById.
     */
    public static class ViewHolder {
        public int position;
        public LinearLayout layoutMain;
        public TextView txtDepartureDate, txtOrdNo, txtOPT, txtPickCustNm, txtPickCustNo, txtStatus, txtDlvCustNm, txtDlvCustNo, txtDriver, txtCarNo;
        public ImageView imgPhoneCall;
    }

}
