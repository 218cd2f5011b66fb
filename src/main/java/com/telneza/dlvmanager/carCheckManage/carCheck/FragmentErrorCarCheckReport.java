/*
 * Shows one finished check item of a car-check record, chosen by a position in the record's
 * finished-check list. It shows the item's name, the remark and check grid taken from the item's
 * second detail entry, the station key, today's date, the car number and the checker. It downloads
 * each of the item's image URLs in its own background task; each task appends its photo to a
 * shared list and pushes that list to the photo adapter. A loading indicator starts before the
 * downloads and is ended by the task created for the last URL. Tapping a photo opens it in a
 * full-screen dialog.
 */
package com.telneza.dlvmanager.carCheckManage.carCheck;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.telneza.dlvmanager.BaseFragment;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.adapter.PhotoNewAdapter;
import com.telneza.dlvmanager.adapter.carCheck.ErrorCheckReportItemAdapter;
import com.telneza.dlvmanager.data.DataPhoto;
import com.telneza.dlvmanager.data.LocalSet;
import com.telneza.dlvmanager.data.carCheck.DataCarCheck;
import com.telneza.dlvmanager.utils.Utils;
import com.telneza.dlvmanager.view.MarginItemDecoration;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FragmentErrorCarCheckReport extends BaseFragment {
    String TAG = getClass().getName();

    ImageView imgBack;
    TextView txtTitle;

    TextView nameTextView;
    TextView stationKeyTextView;
    TextView dateTextView;

    TextView carNoTextView;
    TextView userTextview;

    TextInputEditText remarkTextInputEditText;

    RecyclerView checkRecyclerView;
    ErrorCheckReportItemAdapter errorCheckReportItemAdapter;

    RecyclerView photoRecyclerView;
    PhotoNewAdapter photoAdapter;

    DataCarCheck data;
    int index;

    /**
     * index must be a valid position in the record's finished-check list; it is stored beside the
     * serialized record and read back in onCreate.
     */
    public static FragmentErrorCarCheckReport newInstance(int index,DataCarCheck data) {
        FragmentErrorCarCheckReport fragment = new FragmentErrorCarCheckReport();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            this.data = (DataCarCheck) bundle.getSerializable("data");
            this.index = (int) bundle.getInt("index");

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_error_car_check_report, container, false);

            imgBack = (ImageView) rootView.findViewById(R.id.imgBack);
            txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);

            nameTextView = (TextView) rootView.findViewById(R.id.name_textview);
            stationKeyTextView = (TextView) rootView.findViewById(R.id.station_key_textview);
            dateTextView = (TextView) rootView.findViewById(R.id.date_textview);

            carNoTextView = (TextView) rootView.findViewById(R.id.car_no_textview);
            userTextview = (TextView) rootView.findViewById(R.id.user_textview);


            remarkTextInputEditText = (TextInputEditText) rootView.findViewById(R.id.remark_textinputedittext);

            checkRecyclerView = (RecyclerView) rootView.findViewById(R.id.check_recyclerview);

            photoRecyclerView = (RecyclerView) rootView.findViewById(R.id.photo_recyclerview);

            setEvents();
        }

        return rootView;
    }

    private void setEvents() {
        txtTitle.setText(data.getCartype());

        // Both this line and the remark line read the entry at index and its detail element at
        // position 1, so that detail list needs at least two elements or these calls throw.
        nameTextView.setText(data.getFinishcheckdata().get(index).getName());
        remarkTextInputEditText.setText(data.getFinishcheckdata().get(index).getDetail().get(1).getRemark());

        LocalSet localSet = new LocalSet(getContext());

        if (localSet.getDataLogin() != null && localSet.getDataLogin().getOriginal() != null &&
                localSet.getDataLogin().getOriginal().getData() != null &&
                localSet.getDataLogin().getOriginal().getData().size() > 0 &&
                localSet.getDataLogin().getOriginal().getData().get(0).getS_key() != null) {
            stationKeyTextView.setText("站所代號 " + localSet.getDataLogin().getOriginal().getData().get(0).getS_key());
        }

        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd");
        dateTextView.setText("日期 " + sdf1.format(new Date()));

        carNoTextView.setText("車號 : " + data.getCar_no());
        userTextview.setText("檢查人員 : " + data.getReport_by());

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastDoubleClick())
                    return;

                getFragmentManager().popBackStack();
            }
        });

        // The check grid uses the same detail element at position 1 and lays it out in two
        // columns.
        errorCheckReportItemAdapter = new ErrorCheckReportItemAdapter(getContext(), data.getFinishcheckdata().get(index).getDetail().get(1));
        GridLayoutManager mgr = new GridLayoutManager(getContext(), 2);
        checkRecyclerView.setLayoutManager(mgr);
        checkRecyclerView.setAdapter(errorCheckReportItemAdapter);


        //Photo
        List<DataPhoto> photoData = new ArrayList<>();
        // photoData starts empty and is the same list the download tasks append to; the adapter
        // receives it now, and each task calls setData again after adding a photo.
        photoAdapter = new PhotoNewAdapter(getContext(), photoData, new PhotoNewAdapter.Callback() {


            @Override
            public void onDeleteItem(DataPhoto photo) {



            }

            @Override
            public void onImageClick(Bitmap bitmap) {

                //自己建Dialog

                final Dialog dialog = new Dialog(getContext(), R.style.FullActivity);
                // The activity window's attributes are set to match the parent in both directions
                // and then applied to the dialog's window, so the image dialog fills the screen.
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                dialog.getWindow().setAttributes(lp);
                final ImageView image = getImageView(bitmap);
                dialog.setContentView(image);
                dialog.show();

                // The image is the dialog's whole content, so a tap anywhere on it closes the
                // dialog.
                image.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

            }

            // Builds a wrap-content ImageView for the tapped bitmap, so the image is shown at its
            // own size inside the full-screen dialog.
            private ImageView getImageView(Bitmap bitmap) {
                ImageView imageView = new ImageView(getContext());
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                imageView.setLayoutParams(layoutParams);
                imageView.setImageBitmap(bitmap);

                return imageView;
            }

        });
        photoRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        photoRecyclerView.addItemDecoration(new MarginItemDecoration(30, LinearLayoutManager.VERTICAL)); //設定分隔線
        photoRecyclerView.setAdapter(photoAdapter);

        // The loading indicator is started only when there is at least one URL, since otherwise no
        // task would exist to end it.
        if (data.getFinishcheckdata().get(index).getImgurl().size() > 0) {

            getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));

            // tempIndex counts the URLs in order. For three URLs the tasks get positions 0, 1 and
            // 2 with size 3, and only the task at position 2 meets the condition in onPostExecute
            // that ends loading.
            int tempIndex = 0;
            for (String i : data.getFinishcheckdata().get(index).getImgurl()) {
                new DownloadImageTask(photoAdapter, photoData, tempIndex, data.getFinishcheckdata().get(index).getImgurl().size()).execute(i);
                tempIndex++;
            }

        }
    }

    /**
     * Fetches and decodes one image URL off the main thread, then adds the result to the shared
     * photo list on the main thread; index and size are used only to decide which task ends the
     * loading indicator.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

        PhotoNewAdapter adapter;
        List<DataPhoto> photoData;

        int index;
        int size;

        public DownloadImageTask(PhotoNewAdapter adapter, List<DataPhoto> photoData, int index, int size) {
            this.adapter = adapter;
            this.photoData = photoData;

            this.index = index;
            this.size = size;
        }

        /**
         * try-with-resources closes the stream on every path. Any exception, such as a malformed
         * URL or a network failure, is logged and leaves the result null, and decodeStream also
         * yields null when the bytes are not a decodable image.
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

        /**
         * AsyncTask runs this on the main thread, so the appends from different tasks to the
         * shared list and the adapter updates happen one at a time.
         */
        protected void onPostExecute(Bitmap result) {

            DataPhoto photo = new DataPhoto();
            photo.setBitmap(result);

            // Photos are appended in the order their downloads finish, which can differ from the
            // URL order, and a null result is still added as an entry.
            photoData.add(photo);

            adapter.setData(photoData);

            // With size 3, only the task at index 2 ends the loading indicator, at the moment its
            // own download finishes, whatever state the other tasks are in.
            if((size-1) == index)
                getActivityMain().endLoading();

        }
    }


}
