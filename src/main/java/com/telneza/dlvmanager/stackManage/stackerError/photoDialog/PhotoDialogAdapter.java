/*
 * Binds a list of bitmaps to RecyclerView rows, one image per row, and reports a tap on an image
 * to a Callback with that row's adapter position. setData swaps in the whole list and refreshes
 * every row.
 */
package com.telneza.dlvmanager.stackManage.stackerError.photoDialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PhotoDialogAdapter extends RecyclerView.Adapter<PhotoDialogAdapter.ViewHolder> implements View.OnClickListener {

    private String TAG = "MessageDialogAdapter";
    private Context context;
    /**
     * setData replaces this by reference, so the adapter reads the caller's list and sees later
     * changes to it once notified.
     */
    private List<Bitmap> data = new ArrayList<>();
    private Callback callback;

    public PhotoDialogAdapter(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    @NonNull
    @Override
    public PhotoDialogAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_photo_dialog, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoDialogAdapter.ViewHolder holder, int position) {
        holder.setUI(data.get(position));
    }

    @Override
    public int getItemCount() {
        // Treats a null list, which setData can install, as zero rows.
        return data == null ? 0 : data.size();
    }

    public void setData(List<Bitmap> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        if (Utils.isFastDoubleClick()) {
            return;
        }

        switch (view.getId()) {
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            initUI(itemView);
            bindUI();
        }

        private void initUI(View view) {
            this.imageView = (ImageView) view.findViewById(R.id.imageview);
        }

        private void bindUI() {
        }

        /**
         * A new click listener is set on every bind. It reads getAdapterPosition at tap time, so
         * it reports the row's current position rather than the position it had when it was bound.
         */
        public void setUI(Bitmap data) {
            this.imageView.setImageBitmap(data);
            this.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With a null callback, image taps do nothing.
                    if (callback != null) {
                        callback.onClickPhoto(getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface Callback {
        void onClickPhoto(int position);
    }
}
