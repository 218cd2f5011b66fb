/*
 * Binds delivery records (DataDlvGet) to rows of the list_dlv layout and passes taps on a row's
 * OPT label, car number and phone icon to a Callback. Rows are drawn from workList, while
 * workFullList is a copy taken at construction that the filter searches. The filter narrows that
 * copy by the sKey station key and a status pattern, refills workList in place and asks the list
 * to redraw. Each recycled row carries a ViewHolder whose position is reset on every bind, and the
 * click handlers read it back from the clicked view's tag.
 */
package com.telneza.dlvmanager.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.data.DataDlvGet;

import java.util.ArrayList;
import java.util.List;

public class DlvListAdapter extends BaseAdapter{
    String TAG = getClass().getName();
    private Context context;
    /**
     * Rows currently shown; the constructor stores the caller's list object itself, so
     * publishResults clears and refills that same list.
     */
    List<DataDlvGet> workList;
    /**
     * Filter source, copied once in the constructor; every pass starts from it, so items dropped
     * by one filter can come back in the next, and setWorkList does not change it.
     */
    List<DataDlvGet> workFullList;
    private LayoutInflater inflater = null;
    private Callback callback;
    /**
     * Station key, matched as a substring of each item's station data while filtering; an empty
     * string turns that check off, and the filter calls length() on it, so it must not be null.
     */
    String sKey;

    public void setSkey(String sKey) {
        this.sKey = sKey;
    }

    public String getsKey() {
        return sKey;
    }

    /**
     * workFullList is copied from workList here, so only the items present at this moment are
     * visible to the filter later.
     */
    public DlvListAdapter(Context context, List<DataDlvGet> workList, String sKey, Callback callback){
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
            vi = inflater.inflate(R.layout.list_dlv, null);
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

            // Listeners are attached once per inflated row and survive many bindings, so they look
            // up the row through the holder tag instead of capturing position; a row first bound
            // at 0 and reused at 7 reports workList.get(7).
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

        // The click handlers above read this value, so it must be updated on every bind, not only
        // when the row is inflated.
        holder.position = position;

        // Even positions get a translucent tint (alpha 0x44) and odd ones a fully transparent
        // color; both branches set a color so a recycled row never keeps the other shading.
        if(position%2==0){
            holder.layoutMain.setBackgroundColor(0x44437dc7);
        }else{
            holder.layoutMain.setBackgroundColor(0x00000000);
        }

        if(workList.get(position).getDeparture_date()!=null) {

            // Drops the first five characters and turns dashes into slashes, so a value shaped
            // like yyyy-MM-dd shows as MM/dd; shorter strings are shown unchanged.
            if(workList.get(position).getDeparture_date().length()>=10) {
                holder.txtDepartureDate.setText(workList.get(position).getDeparture_date().substring(5).replace("-", "/"));
            }else{
                holder.txtDepartureDate.setText(workList.get(position).getDeparture_date());
            }
        }else{
            holder.txtDepartureDate.setText("");
        }

        // Each null text field is shown as an empty string so a reused row never keeps the
        // previous row's text.
        holder.txtOrdNo.setText(workList.get(position).getOrd_no()==null?"":workList.get(position).getOrd_no());
        // The OPT action appears only when button_type is exactly "1"; INVISIBLE keeps its space,
        // so the other columns do not shift.
        if(workList.get(position).getButton_type()!=null && workList.get(position).getButton_type().equals("1")){
            holder.txtOPT.setText("派單");
            holder.txtOPT.setVisibility(View.VISIBLE);
        }else{
            holder.txtOPT.setText("");
            holder.txtOPT.setVisibility(View.INVISIBLE);
        }
        holder.txtPickCustNm.setText(workList.get(position).getPick_cust_nm()==null?"":workList.get(position).getPick_cust_nm());
        holder.txtPickCustNo.setText(workList.get(position).getPick_cust_no()==null?"":workList.get(position).getPick_cust_no());
        holder.txtStatus.setText(workList.get(position).getStatus_desc()==null?"":workList.get(position).getStatus_desc());
        holder.txtDlvCustNm.setText(workList.get(position).getDlv_cust_nm()==null?"":workList.get(position).getDlv_cust_nm());
        holder.txtDlvCustNo.setText(workList.get(position).getDlv_cust_no()==null?"":workList.get(position).getDlv_cust_no());
        holder.txtDriver.setText(workList.get(position).getDriver()==null?"":workList.get(position).getDriver());
        holder.txtCarNo.setText(workList.get(position).getCar_no()==null?"":workList.get(position).getCar_no());

        // Every clickable view gets the holder as its tag, which is how the listeners find the
        // current position.
        holder.imgPhoneCall.setTag(holder);
        holder.txtOPT.setTag(holder);
        holder.txtCarNo.setTag(holder);
        holder.layoutMain.setTag(holder);
        return vi;
    }

    /**
     * Indexes workList, so after filtering the position refers to the filtered rows, not the full
     * set.
     */
    public DataDlvGet getItemByIndex(int position){
        return workList.get(position);
    }

    /**
     * Replaces the shown list and redraws; workFullList is left as it was.
     */
    public void setWorkList(List<DataDlvGet> workList) {
        this.workList = workList;
        notifyDataSetChanged();
    }

    private Filter exampleFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint){
            Log.d(TAG, "performFiltering: constraint : " +constraint);
            Log.d(TAG, "performFiltering: sKey : " +sKey);
            Log.d(TAG, "performFiltering: workFullList.size() : " +workFullList.size());
            List<DataDlvGet> filterList = new ArrayList<>();

            // With no constraint, either every item is kept or, when sKey is set, only those whose
            // station data contains it.
            if (constraint == null || constraint.length() == 0) {
                if(sKey.length()==0){
                    filterList.addAll(workFullList);
                }else{
                    for (DataDlvGet item : workFullList) {
                        if (item.getStationdata().contains(sKey)){
                            filterList.add(item);
                        }
                    }
                }
            }else{
                // The pattern is lowercased and trimmed, so a constraint of " Ab " matches any
                // status whose lowercase form contains "ab".
                String filterPattern = constraint.toString().toLowerCase().trim();

                for (DataDlvGet item : workFullList) {
                    // An item passes when its lowercase status contains the pattern and either
                    // sKey is empty or its station data contains sKey; getStatus and
                    // getStationdata must not return null.
                    if ((sKey.length()==0 && item.getStatus().toLowerCase().contains(filterPattern))
                            || (item.getStationdata().contains(sKey) && item.getStatus().toLowerCase().contains(filterPattern))) {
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

            if(results.values==null){
                Log.d(TAG, "publishResults: results.values.size() : null");
            }else{
                Log.d(TAG, "publishResults: results.values.size() : " + ((List) results.values).size());
            }

            workList.clear();
            workList.addAll((List) results.values);
            notifyDataSetChanged();
        }
    };

    /**
     * Implemented by the screen that owns the list; receives the tapped record, or for the phone
     * icon only its phone value.
     */
    public interface Callback{
        public void onOptClick(DataDlvGet item);
        public void onCarNoClick(DataDlvGet item);
        public void onCallClick(String phone);
    }

    /**
     * Caches the row's child views after the first findViewById so rebinding a recycled row needs
     * no lookups.
     */
    public static class ViewHolder {
        public int position;
        public LinearLayout layoutMain;
        public TextView txtDepartureDate, txtOrdNo, txtOPT, txtPickCustNm, txtPickCustNo, txtStatus, txtDlvCustNm, txtDlvCustNo, txtDriver, txtCarNo;
        public ImageView imgPhoneCall;
    }

}
