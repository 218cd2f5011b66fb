/*
 * Fills a ListView with per-station cage detail rows: station name and code, three count columns
 * each for normal cages, low-temperature cages and pallets, a station time, and two action icons.
 * getView inflates a row and attaches its click listeners only once, then on every call rebinds
 * the holder to the current index. The icons reach their row through the holder stored as their
 * tag, whose position field is refreshed on each bind, so a recycled row reports the index it
 * currently shows. Taps reach the Callback as list indices, leaving the host to look the item up
 * in its own list.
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
import com.telneza.dlvmanager.data.DataDlvCageDetail;
import com.telneza.dlvmanager.utils.Utils;

import java.util.List;

public class DlvCageDetailListAdapter extends BaseAdapter {


    private Context context;
    private LayoutInflater inflater = null;
    private DlvCageDetailListAdapter.Callback callback;
    List<DataDlvCageDetail> workList;

    /**
     * Both methods receive the index into the list given to the constructor, not the item itself.
     */
    public interface Callback {
        void onFailClick(int position);
        void onQRCodeClick(int position);
    }

    public DlvCageDetailListAdapter(Context context,
                                    List<DataDlvCageDetail> workList,
                                    DlvCageDetailListAdapter.Callback call) {

        this.context = context;
        // The caller's list is kept by reference, so changes the caller makes to it show up once
        // notifyDataSetChanged is called.
        this.workList = workList;
        this.callback = call;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return workList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the index boxed as an Integer rather than the row's data, so getItem callers get
        // a number back.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        DlvCageDetailListAdapter.ViewHolder holder;
        // Only a freshly inflated row builds a holder and attaches listeners; a recycled row
        // reuses both through its tag.
        if (convertView == null) {
            view = inflater.inflate(R.layout.list_dlv_cage_detail, null);
            holder = new DlvCageDetailListAdapter.ViewHolder();

            holder.layoutMain = view.findViewById(R.id.layoutMain);
            holder.txtStationNM = view.findViewById(R.id.txtStationNM);
            holder.txtStationCD = view.findViewById(R.id.txtStationCD);

            holder.txtNormalCage = view.findViewById(R.id.txtNormalCage);
            holder.txtUnNormalCage = view.findViewById(R.id.txtUnNormalCage);
            holder.txtReUnNormalCage = view.findViewById(R.id.txtReUnNormalCage);

            holder.txtLowTempCage = view.findViewById(R.id.txtLowTempCage);
            holder.txtUnLowTempCage = view.findViewById(R.id.txtUnLowTempCage);
            holder.txtReUnLowTempCage = view.findViewById(R.id.txtReUnLowTempCage);

            holder.txtPallet = view.findViewById(R.id.txtPallet);
            holder.txtUnPallet = view.findViewById(R.id.txtUnPallet);
            holder.txtReUnPallet = view.findViewById(R.id.txtReUnPallet);

            holder.txtStationTime = view.findViewById(R.id.txtStationTime);
            holder.imgRemove = view.findViewById(R.id.imgRemove);
            holder.imgQRCode = view.findViewById(R.id.imgQRCode);

            holder.imgRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Utils.isFastDoubleClick()) {
                        return;
                    }
                    if (callback != null) {

                        // Here view is the tapped icon, not the outer row; its tag was set to the
                        // holder during binding.
                        DlvCageDetailListAdapter.ViewHolder holder2 = (DlvCageDetailListAdapter.ViewHolder) view.getTag();
                        callback.onFailClick(holder2.position);
                    }
                }
            });

            holder.imgQRCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Utils.isFastDoubleClick()) {
                        return;
                    }
                    if (callback != null) {

                        DlvCageDetailListAdapter.ViewHolder holder2 = (DlvCageDetailListAdapter.ViewHolder) view.getTag();
                        callback.onQRCodeClick(holder2.position);
                    }
                }
            });

            view.setTag(holder);
        } else {
            holder = (DlvCageDetailListAdapter.ViewHolder) view.getTag();
        }

        // Must run on every bind: the listeners were attached once and read this field at tap
        // time, so without it a recycled row would report the index it was first built for.
        holder.position = i;

        holder.txtStationNM.setText(workList.get(i).getStation_nm() == null ? "" : workList.get(i).getStation_nm());
        holder.txtStationCD.setText(workList.get(i).getStation_cd() == null ? "" : workList.get(i).getStation_cd());

        // Prepending an empty string turns each count into text; an int passed straight to setText
        // would be taken as a string resource id.
        holder.txtNormalCage.setText("" + workList.get(i).getNormalcage());
        holder.txtUnNormalCage.setText("" + workList.get(i).getUn_normalcage());
        holder.txtReUnNormalCage.setText("" + workList.get(i).getRe_un_normalcage());

        holder.txtLowTempCage.setText("" + workList.get(i).getLowtempcage());
        holder.txtUnLowTempCage.setText("" + workList.get(i).getUn_lowtempcage());
        holder.txtReUnLowTempCage.setText("" + workList.get(i).getRe_un_lowtempcage());

        holder.txtPallet.setText("" + workList.get(i).getPallet());
        holder.txtUnPallet.setText("" + workList.get(i).getUn_pallet());
        holder.txtReUnPallet.setText("" + workList.get(i).getRe_un_pallet());

        holder.txtStationTime.setText("  " + workList.get(i).getStation_time());
        // The remove icon shows only when detailcanfail is exactly "1"; INVISIBLE rather than GONE
        // keeps its space in the row layout.
        if (workList.get(i).getDetailcanfail() != null && workList.get(i).getDetailcanfail().equals("1")) {
            holder.imgRemove.setVisibility(View.VISIBLE);
        } else {
            holder.imgRemove.setVisibility(View.INVISIBLE);
        }
        // The QR icon shows for sendcar_enabled "1" or "5" and is hidden, still taking its space,
        // for null or any other value.
        if (workList.get(i).getSendcar_enabled() != null && (workList.get(i).getSendcar_enabled().equals("1") ||
                workList.get(i).getSendcar_enabled().equals("5"))) {
            holder.imgQRCode.setVisibility(View.VISIBLE);
        } else {
            holder.imgQRCode.setVisibility(View.INVISIBLE);
        }
        // Tags are set again on each bind so the icon listeners always find this row's holder and
        // its current position.
        holder.imgQRCode.setTag(holder);
        holder.imgRemove.setTag(holder);
        holder.layoutMain.setTag(holder);

        return view;
    }

    public static class ViewHolder {
        public LinearLayout layoutMain;

        public TextView txtStationNM;
        public TextView txtStationCD;

        public TextView txtNormalCage;
        public TextView txtUnNormalCage;
        public TextView txtReUnNormalCage;

        public TextView txtLowTempCage;
        public TextView txtUnLowTempCage;
        public TextView txtReUnLowTempCage;

        public TextView txtPallet;
        public TextView txtUnPallet;
        public TextView txtReUnPallet;

        public TextView txtStationTime;
        public ImageView imgRemove;
        public ImageView imgQRCode;

        /**
         * Row index written in getView and read by the icon click listeners.
         */
        public int position;
    }
}
