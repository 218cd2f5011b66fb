/*
 * Shows a dialog titled with an item's number and name that lists its photos, downloading each
 * image URL from the arguments into a bitmap on a background task. After the view is bound, a
 * delayed runnable opens the loading dialog, puts one null slot per URL into the shared bitmaps
 * list and starts one DownloadImageTask per URL; each task writes its result into its slot and
 * passes the list to PhotoDialogAdapter again. The loading dialog is closed when the task for the
 * last index posts its result. Tapping a photo opens a full-screen viewer over the original URL
 * list, starting at the tapped position.
 */
package com.telneza.dlvmanager.carCheckManage.carError.photoDialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.dialog.DialogLoading;
import com.telneza.dlvmanager.utils.Utils;
import com.telneza.dlvmanager.view.MarginItemDecoration;
import com.stfalcon.frescoimageviewer.ImageViewer;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 照片對話框
 */
public class PhotoDialogFragment extends DialogFragment implements View.OnClickListener {

    /* init views*/
    private TextView nameTextView;
    private ImageView closeImageView;
    private RecyclerView recyclerView;

    // objects
    private String TAG = getClass().getName();
    private int position;
    private String name;
    /**
     * imgurl and bitmaps share index order: bitmaps slot i holds the image downloaded from imgurl
     * entry i, or null if that download has not finished or failed.
     */
    private List<String> imgurl = new ArrayList<>();
    private List<Bitmap> bitmaps = new ArrayList<>();
    private PhotoDialogAdapter adapter;
    /**
     * loading 畫面
     */
    DialogLoading dailogLoading;

    /**
     * @param position 順序
     * @param name     項目名稱
     * @param imgurl   圖片網址
     */
    public static PhotoDialogFragment newInstance(int position, String name, List<String> imgurl) {
        PhotoDialogFragment fragment = new PhotoDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putString("name", name);
        // The cast requires the caller to pass an ArrayList, or it throws ClassCastException.
        bundle.putSerializable("imgurl", (ArrayList) imgurl);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = getArguments().getInt("position");
        name = getArguments().getString("name");
        imgurl = (ArrayList<String>) getArguments().getSerializable("imgurl");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_photo, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        bindView();
    }

    /**
     * 初始化view
     */
    private void initView(View view) {
        nameTextView = view.findViewById(R.id.name_textview);
        closeImageView = view.findViewById(R.id.close_imageview);
        recyclerView = view.findViewById(R.id.recyclerView);
        adapter = new PhotoDialogAdapter(getContext(), new PhotoDialogAdapter.Callback() {

            @Override
            public void onClickPhoto(int index) {
                // ImageViewer draws through Fresco, so Fresco is initialized before the viewer is
                // built.
                Fresco.initialize(getContext());
                // The viewer loads from the URLs rather than the downloaded bitmaps, and the
                // tapped index lines up because bitmap slots follow URL order.
                new ImageViewer.Builder<>(getContext(), imgurl)
                        .setStartPosition(index)
                        .show();
            }
        });
    }

    /**
     * 顯示資料
     */
    private void bindView() {
        // For position 3 and name "Brakes" the title reads "3. Brakes照片".
        nameTextView.setText(position + ". " + name + "照片");
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new MarginItemDecoration(10, 1));
        recyclerView.setAdapter(adapter);
        closeImageView.setOnClickListener(this);


        // The Handler is created on the main thread, so the runnable runs there 100 ms after the
        // view is bound.
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                // 沒有圖片時不顯示 loading，否則不會有下載完成來關閉它
                if (imgurl.isEmpty()) {
                    return;
                }
                startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
                int index = 0;
                for (String i : imgurl) {
                    // One task per URL. index is the URL's place in imgurl, and each task fills
                    // that place of the shared bitmaps list.
                    bitmaps.add(null);
                    // For three URLs, bitmaps becomes [null, null, null] and three tasks start
                    // with indexes 0, 1 and 2, so set(index) in each task always finds its slot.
                    new DownloadImageTask(adapter, index, bitmaps, imgurl.size()).execute(i);
                    index++;
                }
            }
        };
        handler.postDelayed(r, 100);
    }


    @Override
    public void onClick(View view) {

//        防止快點機制
        if (Utils.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.close_imageview: {
                dismiss();
                break;
            }

        }
    }

    /**
     * 下載圖片AsyncTask
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        PhotoDialogAdapter adapter;
        int index;
        List<Bitmap> data;
        int size;

        public DownloadImageTask(PhotoDialogAdapter adapter, int index, List<Bitmap> bitmaps, int size) {
            this.adapter = adapter;
            this.index = index;
            this.data = bitmaps;
            this.size = size;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            // The stream is closed by try-with-resources; any failure to open, read or decode is
            // logged and leaves the result null.
            try (InputStream in = new URL(urldisplay).openStream()) {
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return mIcon11;
        }

        protected void onPostExecute(Bitmap result) {
            // onPostExecute runs on the main thread, so no locking is needed. Each bitmap takes
            // its URL's place, which is the index the viewer opens.
            data.set(index, result);
            adapter.setData(data);


            // Only the task for the last index closes the loading dialog: with three URLs, the
            // task with index 2; a failed download still reaches this check with a null result.
            if (size - 1 == index) {
                endLoading();
            }
        }
    }

    /**
     * 顯示dialog 讀取
     *
     * @param msg 訊息
     */
    public void startLoading(String msg) {
        // One DialogLoading is created lazily and reused by later calls.
        if (dailogLoading == null) {
            dailogLoading = new DialogLoading();
        }
        dailogLoading.startLoading(getContext(), msg);
    }

    public void endLoading() {
        // When no images were requested, loading never started, so this returns without doing
        // anything.
        if (dailogLoading == null) {
            return;
        }
        dailogLoading.endLoading();
    }
}
