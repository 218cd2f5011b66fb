/*
 * Lists ship-delivery reports in a RecyclerView, each cell showing the reporter, a shortened
 * report time, a number line and a content line. The list starts empty and is replaced as a whole
 * by setData, which logs it as JSON and redraws every cell. Which fields fill the number and
 * content lines depends on whether the report has an id and whether its type is "noorders".
 * Tapping a cell passes the DataShipDelivery at its current adapter position to the Callback when
 * one was given.
 */
package com.telneza.dlvmanager.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.data.shipDelivery.DataShipDelivery;
import com.telneza.dlvmanager.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ShipDeliveryAdapter extends RecyclerView.Adapter<ShipDeliveryAdapter.ViewHolder> {
    private String TAG = this.getClass().getName();

    private Context context;
    private LayoutInflater inflater = null;
    /**
     * Starting with an empty list lets getItemCount return 0 before setData is first called.
     */
    List<DataShipDelivery> workList = new ArrayList<>();
    private Callback callback;

    public ShipDeliveryAdapter(Context ctx, Callback callback) {
        this.context = ctx;
        this.callback = callback;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_ship_delivery, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.userTextView.setText("回報人員 : " + workList.get(position).getReport_by());
        // Keeps only the first 16 characters of the report time, and shows nothing when it is
        // null.
        viewHolder.dateTimeTextView.setText(workList.get(position).getReport_at() == null ? "" : workList.get(position).getReport_at().substring(0, 16));
        // Without an id, a noorders report shows its number and full content, and any other type
        // shows its report number over its delivery number. With an id, a noorders report shows
        // its number with the content cut to five characters, and any other type shows only its
        // delivery number. In every branch getType must be non-null for equals.
        if (workList.get(position).getId() == null) {
            if (workList.get(position).getType().equals("noorders")) {
                // new_report_no takes precedence over report_no when it is set, and show_content
                // likewise takes precedence over content.
                viewHolder.pelNoTextView.setText(workList.get(position).getNew_report_no() == null ? workList.get(position).getReport_no() : workList.get(position).getNew_report_no());
                viewHolder.contentTextView.setText(workList.get(position).getShow_content() == null ? workList.get(position).getContent() : workList.get(position).getShow_content());
            } else {
                viewHolder.pelNoTextView.setText(workList.get(position).getNew_report_no() == null ? workList.get(position).getReport_no() : workList.get(position).getNew_report_no());
                viewHolder.contentTextView.setText(workList.get(position).getDelivery_no());
            }
        } else {
            if (workList.get(position).getType().equals("noorders")) {
                viewHolder.pelNoTextView.setText(workList.get(position).getNew_report_no() == null ? workList.get(position).getReport_no() : workList.get(position).getNew_report_no());
                viewHolder.contentTextView.setText(workList.get(position).getShow_content() == null ? workList.get(position).getContent() : workList.get(position).getShow_content());
                // Reads back the text just set, so truncation applies to whichever of show_content
                // or content was chosen. Example: "ABCDEFGH" becomes "ABCDE...", while a text of
                // five characters or fewer stays unchanged.
                String content = viewHolder.contentTextView.getText().toString();
                content = content.length() > 5 ? content.substring(0, 5) + "..." : content;
                viewHolder.contentTextView.setText(content);
            } else {
                viewHolder.pelNoTextView.setText(workList.get(position).getDelivery_no());
                // The content is cleared explicitly so a holder rebound after setData does not
                // keep the previous item's text.
                viewHolder.contentTextView.setText("");
            }
        }
    }


    @Override
    public int getItemCount() {
        return workList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is reused only for the same position.
        return position;
    }

    public void setData(List<DataShipDelivery> workList) {
        // Serialises the whole list with Gson for a verbose log on every call, so the cost of each
        // call grows with the list.
        Log.v(TAG, "setData: gson.toJson(item) : " + new Gson().toJson(workList));
        this.workList = workList;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout rootLayout;
        public TextView contentTextView;
        public TextView userTextView;
        public TextView pelNoTextView;
        public TextView dateTimeTextView;

        public ViewHolder(View view) {
            super(view);
            rootLayout = (LinearLayout) view.findViewById(R.id.root_layout);
            contentTextView = (TextView) view.findViewById(R.id.content_textview);
            userTextView = (TextView) view.findViewById(R.id.user_textview);
            pelNoTextView = (TextView) view.findViewById(R.id.pel_no_textview);
            dateTimeTextView = (TextView) view.findViewById(R.id.datetime_textview);
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Debouncing
                    if (Utils.isFastDoubleClick())
                        return;
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;

                    // With no callback, a tap does nothing after the checks above.
                    if (callback != null) {
                        callback.getDetail(workList.get(getAdapterPosition()));
                    }
                }
            });
        }
    }

    public interface Callback {
        public void getDetail(DataShipDelivery data);
    }

}
