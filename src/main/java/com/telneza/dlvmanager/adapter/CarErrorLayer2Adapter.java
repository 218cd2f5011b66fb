/*
 * Shows the items of one error report as a numbered list. Each row has photo and remark icons that
 * appear only when the item has images or a remark, and a nested RecyclerView driven by a
 * CarErrorLayer3Adapter for its sub-errors. Every nested adapter receives the same errorIds list,
 * so error ids marked in any nested row collect in the one list that getErrorIds returns.
 * buttonDesc is passed down to each nested adapter, and setButtonDesc rebinds all rows so they
 * pick up the new value. Icon taps reach the Callback with a 1-based item number.
 */
package com.telneza.dlvmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.data.carErrorDetail.DataCarErrorDetailLayer1_2;
import com.telneza.dlvmanager.utils.Utils;
import com.telneza.dlvmanager.view.MarginItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class CarErrorLayer2Adapter extends RecyclerView.Adapter<CarErrorLayer2Adapter.ViewHolder> {

    private String TAG = getClass().getName();
    private Context context;
    private LayoutInflater inflater = null;

    List<DataCarErrorDetailLayer1_2> workList = new ArrayList<>();
    /**
     * Owned here and shared by reference with every nested adapter; nothing in this file clears
     * it, so marks survive rebinds.
     */
    List<Long> errorIds = new ArrayList<>();
    private String buttonDesc;

    private Callback callback;

    /**
     * The list is kept by reference and there is no setData, so the rows change only through the
     * caller's list.
     */
    public CarErrorLayer2Adapter(Context ctx, String buttonDesc, List<DataCarErrorDetailLayer1_2> values, Callback callback) {
        context = ctx;
        this.buttonDesc = buttonDesc;
        workList = values;
        this.callback = callback;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public CarErrorLayer2Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_car_error_layer2, parent, false);
        return new CarErrorLayer2Adapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CarErrorLayer2Adapter.ViewHolder holder, int position) {
        // Numbering is 1-based: position 0 shows "1. " before the name.
        holder.nameTextView.setText((position + 1) + ". " + workList.get(position).getName());

        // A null or empty image list hides the photo icon, so showPhoto is only reachable for
        // items that have images.
        if (workList.get(position).getImgurl() != null && workList.get(position).getImgurl().size() > 0) {
            holder.photoImageView.setVisibility(View.VISIBLE);
        } else {
            holder.photoImageView.setVisibility(View.GONE);
        }

        // A null or empty remark hides the remark icon, so showRemark is only reachable when there
        // is text to show.
        if (workList.get(position).getRemark() != null && !workList.get(position).getRemark().equals("")) {
            holder.remarkImageView.setVisibility(View.VISIBLE);
        } else {
            holder.remarkImageView.setVisibility(View.GONE);
        }

        holder.topLayout.setVisibility(View.VISIBLE);

        // A fresh nested adapter is built on every bind; marked errors still show grey because it
        // reads the shared errorIds rather than a list of its own.
        holder.adapter = new CarErrorLayer3Adapter(context, buttonDesc, workList.get(position).getList(), workList.get(position).getRemark(), errorIds);
        holder.recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        holder.recyclerView.addItemDecoration(new MarginItemDecoration(0, 1));
        holder.recyclerView.setAdapter(holder.adapter);
    }

    /**
     * A full refresh rebinds every row, which rebuilds each nested adapter with the new
     * description; in CarErrorLayer3Adapter, "開始處理" hides the fix buttons.
     */
    public void setButtonDesc(String buttonDesc) {
        this.buttonDesc = buttonDesc;
        notifyDataSetChanged();
    }

    /**
     * Returns the live shared list, so marks made later keep appearing in it.
     */
    public List<Long> getErrorIds() {
        return errorIds;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position, so holders are not swapped between items.
        return position;
    }

    @Override
    public int getItemCount() {
        return workList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout topLayout;
        public TextView nameTextView;
        public ImageView remarkImageView;
        public ImageView photoImageView;
        public RecyclerView recyclerView;
        CarErrorLayer3Adapter adapter;

        public ViewHolder(View view) {
            super(view);
            topLayout = view.findViewById(R.id.top_layout);
            nameTextView = view.findViewById(R.id.name_textview);
            remarkImageView = view.findViewById(R.id.remark_imageview);
            photoImageView = view.findViewById(R.id.photo_imageview);
            recyclerView = view.findViewById(R.id.recyclerView);

            remarkImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.isFastDoubleClick()) {
                        return;
                    }
                    // Guards against a click on a holder whose item is no longer in the adapter.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (callback != null) {
                        // Adds 1 so the number matches the "n. " label shown for the row.
                        callback.showRemark(getAdapterPosition() + 1, workList.get(getAdapterPosition()).getName(), workList.get(getAdapterPosition()).getRemark());
                    }
                }
            });
            photoImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.isFastDoubleClick()) {
                        return;
                    }
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (callback != null) {
                        callback.showPhoto(getAdapterPosition() + 1, workList.get(getAdapterPosition()).getName(), workList.get(getAdapterPosition()).getImgurl());
                    }
                }
            });
        }
    }

    /**
     * Receives the 1-based item number and its name, together with either the remark text or the
     * image URLs.
     */
    public interface Callback {
        void showRemark(int position, String name, String remark);

        void showPhoto(int position, String name, List<String> imgUrls);

    }
}
