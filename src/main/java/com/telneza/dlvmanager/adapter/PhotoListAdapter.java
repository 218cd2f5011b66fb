/*
 * Shows up to five photos in a RecyclerView, followed by an add cell while the list holds fewer
 * than five. getItemCount adds one slot for that cell unless the list holds exactly five.
 * onBindViewHolder tells the add cell apart by its position lying past the end of the list. Photos
 * with a non-empty URL load through Glide, and the rest show their in-memory bitmap. Taps and long
 * presses pass the bound position to the OnItemClickListener, and the add cell's position equals
 * the list size.
 */
package com.telneza.dlvmanager.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.data.DataPhoto;
import com.telneza.dlvmanager.utils.Utils;

import java.util.List;

public class PhotoListAdapter extends RecyclerView.Adapter<PhotoListAdapter.ViewHolder> {

    private List<DataPhoto> workList;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onItemLongClick(int position);
    }

    public PhotoListAdapter(List<DataPhoto> workList, OnItemClickListener listener) {
        this.workList = workList;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_photo, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // Example: with three photos getItemCount returns 4, so position 3 lies past the end and
        // gets the add icon. With five photos no such position exists.
        if ((workList.size() < 5) && (position >= workList.size())) {
            viewHolder.imgView.setImageResource(R.drawable.icon_add_selector);
        } else if (workList.get(position).getUrl() != null && workList.get(position).getUrl().length() > 0) {
            // Glide decodes the URL as a bitmap sized to 200 by 250, fits it inside the view, and
            // caches the downloaded source on disk.
            Glide.with(viewHolder.imgView.getContext()).load(workList.get(position).getUrl())
                    .asBitmap()
                    .override(200, 250)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .fitCenter()
                    .into(viewHolder.imgView);
        } else {
            viewHolder.imgView.setImageBitmap(workList.get(position).getBitmap());
        }
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debouncing
                if (Utils.isFastDoubleClick())
                    return;

                // The position captured at bind time is passed on. A value equal to the list size
                // means the add cell was tapped.
                listener.onItemClick(position);
            }
        });

        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                listener.onItemLongClick(position);
                // A photo's long press is consumed, so releasing it does not also fire the click
                // listener. The add cell's is not, so releasing it still opens the add dialog.
                return position < workList.size();
            }
        });
    }

    @Override
    public int getItemCount() {
        if (workList.size() == 5)
            return workList.size();
        return workList.size() + 1;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imgView;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            imgView = itemLayoutView.findViewById(R.id.imgView);
        }
    }

}
