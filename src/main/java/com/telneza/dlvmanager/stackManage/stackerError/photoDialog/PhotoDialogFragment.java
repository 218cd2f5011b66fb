/*
 * Shows a dialog, titled with a number and a name, that lists photos downloaded from a list of
 * URLs; tapping a photo opens a full-screen viewer on it. Shortly after the view is built, a
 * loading dialog is shown and one DownloadImageTask is started per URL. Each finished task appends
 * its bitmap to the shared bitmaps list and pushes that list to the adapter, and the task for the
 * last URL closes the loading dialog. Tapping a row passes its position to ImageViewer, which
 * shows the URLs starting at that index.
 */
package com.telneza.dlvmanager.stackManage.stackerError.photoDialog;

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

public class PhotoDialogFragment extends DialogFragment implements View.OnClickListener {
    private String TAG = this.getClass().getName();

    private TextView nameTextView;
    private ImageView closeImageView;
    private RecyclerView recyclerView;
    private PhotoDialogAdapter adapter;

    private int position;
    private String name;
    /**
     * URLs from the arguments. bitmaps grows as downloads finish and is the same list object the
     * adapter displays.
     */
    private List<String> imgurl = new ArrayList<>();
    private List<Bitmap> bitmaps = new ArrayList<>();

    DialogLoading dailogLoading;

    public static PhotoDialogFragment newInstance(int position, String name, List<String> imgurl) {

        //該(框)物件
        PhotoDialogFragment fragment = new PhotoDialogFragment();

        // 傳遞 參數
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putString("name", name);
        // The URL list is cast to ArrayList for putSerializable, so any other List type throws
        // ClassCastException.
        bundle.putSerializable("imgurl", (ArrayList<String>) imgurl);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.position = getArguments().getInt("position");
        this.name = getArguments().getString("name");
        this.imgurl = (ArrayList<String>) getArguments().getSerializable("imgurl");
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

    private void initView(View view) {
        this.nameTextView = (TextView) view.findViewById(R.id.name_textview);
        this.closeImageView = (ImageView) view.findViewById(R.id.close_imageview);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        this.adapter = new PhotoDialogAdapter(getContext(), new PhotoDialogAdapter.Callback() {
            @Override
            public void onClickPhoto(int position) {
                // Fresco is initialized on each tap, before the Fresco-based viewer is built; the
                // row position is used as an index into imgurl.
                Fresco.initialize(getContext());
                new ImageViewer.Builder<>(getContext(), imgurl)
                        .setStartPosition(position)
                        .show();
            }
        });
    }

    private void bindView() {
        // For example, position 3 and name "A" give the title "3. A照片".
        this.nameTextView.setText(position + ". " + name + "照片");
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        this.recyclerView.addItemDecoration(new MarginItemDecoration(10, 1));
        this.recyclerView.setAdapter(this.adapter);

        this.closeImageView.setOnClickListener(this);

        // The Handler is created on the main thread, so the runnable also runs there, 100 ms
        // later, and the tasks are started from the main thread as AsyncTask requires.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));
                int tempIndex = 0;
                for (String i : imgurl) {
                    // Each task gets its URL's index and the total count. execute() queues on
                    // AsyncTask's serial executor, so downloads run one at a time in list order
                    // and bitmaps ends up in URL order.
                    new DownloadImageTask(adapter, tempIndex, bitmaps, imgurl.size()).execute(i);
                    tempIndex++;
                }
            }
        }, 100);

    }

    @Override
    public void onClick(View view) {
        if (Utils.isFastDoubleClick()) {
            return;
        }

        switch (view.getId()) {
            case R.id.close_imageview:
                this.dismiss();
                break;
        }
    }

    public void startLoading(String msg) {
        // Created once, then reused by later calls.
        if (this.dailogLoading == null) {
            this.dailogLoading = new DialogLoading();
        }
        this.dailogLoading.startLoading(getContext(), msg);
    }

    public void endLoading() {
        // Does nothing if startLoading was never called.
        if (this.dailogLoading == null) {
            return;
        }
        this.dailogLoading.endLoading();
    }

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

        /**
         * Runs off the main thread. Any failure to open or decode the URL is logged and yields
         * null; try-with-resources closes the stream in either case.
         */
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try (InputStream in = new URL(urldisplay).openStream()) {
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return mIcon11;
        }

        protected void onPostExecute(Bitmap result) {
            // Runs on the main thread. A null result from a failed download is still appended,
            // which keeps one entry per URL.
            this.data.add(result);
            this.adapter.setData(this.data);

            // Only the task holding the last index closes the loading dialog; with two URLs that
            // is index 1.
            if (this.size - 1 == index) {
                endLoading();
            }
        }
    }
}
