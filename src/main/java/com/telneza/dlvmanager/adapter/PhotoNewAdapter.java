/*
 * Binds each DataPhoto's bitmap into a RecyclerView cell, shown exactly as the list is given, with
 * nothing appended. Each cell has a delete button that reports the whole item to the Callback, and
 * a tap on the image reports its bitmap. setData swaps in a new list and redraws every cell. The
 * holder's click handlers read workList at click time, so they always see the latest list.
 */
package com.telneza.dlvmanager.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.data.DataPhoto;
import com.telneza.dlvmanager.utils.Utils;

import java.util.List;

/**
 * Photo list with no add placeholder. The delete button is shown only for entries whose img or
 * file_id is non-null.
 */
public class PhotoNewAdapter extends RecyclerView.Adapter<PhotoNewAdapter.ViewHolder> {

    private Context context;
    private LayoutInflater inflater = null;
    List<DataPhoto> workList;
    private Callback callback;

    public PhotoNewAdapter(Context ctx, List<DataPhoto> workList, Callback callback) {
        this.context = ctx;
        this.workList = workList;
        this.callback = callback;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_photo_new, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // A null bitmap is passed straight through, which leaves the cell's image empty.
        viewHolder.photoImageView.setImageBitmap(workList.get(position).getBitmap());
        // Visibility is set in both cases so a reused holder never keeps the other state. A new
        // photo (img) or a stored one the screen may delete (file id) shows the delete icon.
        viewHolder.deleteImageView.setVisibility(workList.get(position).getImg() == null && workList.get(position).getFile_id() == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return workList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returning the position as the view type gives each position its own pool of recycled
     * holders, so a holder is rebound only to the position it was made for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * The new list replaces the old reference outright. With no item-level diff,
     * notifyDataSetChanged rebinds every visible cell.
     */
    public void setData(List<DataPhoto> workList) {
        this.workList = workList;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView photoImageView;
        public ImageView deleteImageView;

        public ViewHolder(View view) {
            super(view);
            photoImageView = (ImageView) view.findViewById(R.id.photo_imageview);
            deleteImageView = (ImageView) view.findViewById(R.id.delete_imageview);
            deleteImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Debouncing
                    if (Utils.isFastDoubleClick())
                        return;
                    // Skips clicks on a holder that getAdapterPosition cannot map to an index,
                    // such as one whose item is being removed, so workList is never read at
                    // NO_POSITION.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;

                    callback.onDeleteItem(workList.get(getAdapterPosition()));
                }
            });
            photoImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Debouncing
                    if (Utils.isFastDoubleClick())
                        return;
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;

                    // The bitmap is read from the current list by adapter position rather than
                    // captured at bind time, so after setData it matches the item now shown.
                    callback.onImageClick(workList.get(getAdapterPosition()).getBitmap());
                }
            });
        }
    }

    public interface Callback {
        public void onDeleteItem(DataPhoto data);
        public void onImageClick(Bitmap bitmap);
    }
}
