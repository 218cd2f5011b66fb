/*
 * Adapter for a vertical list of photos: each row shows one Bitmap from the list given to setData,
 * and a tap on a photo reports its adapter position to the Callback given in the constructor.
 * setData swaps the list reference and redraws every row, so callers can pass the same list again
 * after changing its contents.
 */
package com.telneza.dlvmanager.carCheckManage.carError.photoDialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 照片對話框的圖片列表
 */
public class PhotoDialogAdapter extends RecyclerView.Adapter<PhotoDialogAdapter.ViewHolder> implements View.OnClickListener {
    private Context context;
    private String TAG = "MessageDialogAdapter";
    /**
     * The list is held by reference, not copied, and may contain null slots for photos not yet
     * loaded.
     */
    private List<Bitmap> data = new ArrayList<>();
    private Callback callback;

    public PhotoDialogAdapter(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public PhotoDialogAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_photo_dialog, parent, false);
        PhotoDialogAdapter.ViewHolder holder = new PhotoDialogAdapter.ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(PhotoDialogAdapter.ViewHolder holder, int position) {
        // A null bitmap leaves the ImageView with no image, so slots that are still empty appear
        // blank.
        holder.setUI(data.get(position));
    }

    @Override
    public int getItemCount() {
        // setData(null) is tolerated and shows no rows.
        if (data == null) {
            return 0;
        } else {
            return data.size();
        }
    }

    /**
     * notifyDataSetChanged rebinds all rows, so changes made to the shared list before this call
     * become visible.
     */
    public void setData(List<Bitmap> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        public ViewHolder(View itemView) {
            super(itemView);
            initUI(itemView);
            bindUI();
        }

        private void initUI(View view) {
            imageView = view.findViewById(R.id.imageview);
        }

        private void bindUI() {
        }


        public void setUI(Bitmap data) {

            imageView.setImageBitmap(data);
            // The listener is set again on every bind because holders are reused;
            // getAdapterPosition is read at click time, so the position reported matches the row
            // currently shown.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

//        防止快點機制
                    if (Utils.isFastDoubleClick()) {
                        return;
                    }
                    if (callback != null) {
                        callback.onClickPhoto(getAdapterPosition());
                    }
                }
            });
        }

    }

    @Override
    public void onClick(View view) {

//        防止快點機制
        if (Utils.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
        }
    }

    /**
     * callback
     */
    public interface Callback {
        void onClickPhoto(int position);
    }
}
