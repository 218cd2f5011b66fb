/*
 * Lays out a grid of up to imgLimit photos in a RecyclerView. While the list is not at that size,
 * an empty DataPhoto at the end acts as the add button. That placeholder is recognised only by its
 * null bitmap: when bound it shows a shrunk add icon with no delete button, and when tapped it
 * asks the Callback to add an image. The constructor and setData both append the placeholder to
 * the very list they are handed. setData first strips every entry with a null bitmap, so a list
 * that still holds the old placeholder does not gain a second one. Deletes and taps on real photos
 * reach the Callback with the item or its bitmap.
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

import java.util.Iterator;
import java.util.List;

public class PhotoLowTempCageRecordAdapter extends RecyclerView.Adapter<PhotoLowTempCageRecordAdapter.ViewHolder> {

    private Context context;
    private LayoutInflater inflater = null;
    List<DataPhoto> workList;
    private Callback callback;
    int imgLimit;

    public PhotoLowTempCageRecordAdapter(Context ctx, List<DataPhoto> workList, int imgLimit, Callback callback) {
        this.context = ctx;
        this.workList = workList;
        this.callback = callback;
        this.imgLimit = imgLimit;
        // The test is for inequality, so a placeholder is appended at any size other than
        // imgLimit. Example: imgLimit 3 with two photos gives three cells, the last an add cell,
        // while three photos give three cells and no add cell.
        if (workList.size() != imgLimit) {
            workList.add(new DataPhoto());
        }
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public PhotoLowTempCageRecordAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_photo_new, parent, false);
        return new PhotoLowTempCageRecordAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PhotoLowTempCageRecordAdapter.ViewHolder viewHolder, int position) {

        // Scale and delete visibility are set in both branches, so a holder bound before to the
        // other kind of cell does not keep its shrunk icon or its delete button.
        if (workList.get(position).getBitmap() == null) {
            viewHolder.photoImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_add));
            viewHolder.photoImageView.setScaleX(0.7f);
            viewHolder.photoImageView.setScaleY(0.7f);
            viewHolder.deleteImageView.setVisibility(View.GONE);
        } else {
            viewHolder.photoImageView.setImageBitmap(workList.get(position).getBitmap());
            viewHolder.photoImageView.setScaleX(1f);
            viewHolder.photoImageView.setScaleY(1f);
            viewHolder.deleteImageView.setVisibility(View.VISIBLE);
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

    /**
     * Each position is its own view type, so RecyclerView hands a recycled holder back only to the
     * position it was created for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public void setData(List<DataPhoto> workList) {
        Iterator<DataPhoto> iterator = workList.iterator();

        while (iterator.hasNext()) {
            DataPhoto temp = iterator.next();

            // Removing through the iterator keeps the walk over the list valid. Calling remove on
            // the list inside the loop would throw ConcurrentModificationException.
            if (temp.getBitmap() == null) {
                iterator.remove();
            }
        }

        this.workList = workList;
        if (workList.size() != imgLimit) {
            workList.add(new DataPhoto());
        }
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
                    // NO_POSITION means the holder is no longer tied to an adapter item, for
                    // example while it is being removed, so there is no entry to hand to the
                    // callback.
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
                    // The same null-bitmap test used in binding decides whether this cell is the
                    // add placeholder or a real photo.
                    if (workList.get(getAdapterPosition()).getBitmap() == null) {
                        callback.onAddImage();
                    } else {
                        callback.onImageClick(workList.get(getAdapterPosition()).getBitmap());
                    }
                }
            });
        }
    }

    public interface Callback {
        public void onDeleteItem(DataPhoto data);

        public void onAddImage();

        public void onImageClick(Bitmap bitmap);
    }
}
