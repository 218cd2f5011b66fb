/*
 * Shows one finished check detail as a read-only report. The record is the entry at index2 in the
 * detail list of entry index in the DataCarCheck's finishcheckdata, shown with its name, remark,
 * car number, reporter, station key and today's date. onCreate unpacks the arguments, onCreateView
 * binds the views once, and setEvents fills them and starts one DownloadImageTask per image URL.
 * Each task decodes its bitmap off the main thread and appends it to the list shared with the
 * PhotoNewAdapter, refreshing the horizontal photo strip. Tapping a photo opens it full screen.
 */
package com.telneza.dlvmanager.stackManage.stackerCheck.daily;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.telneza.dlvmanager.BaseFragment;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.adapter.PhotoNewAdapter;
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

public class FragmentErrorStackCheckerReport extends BaseFragment{

    TextView txtTitle;
    String TAG = this.getClass().getName();
    ImageView imgBack;

    TextView nameTextView;
    TextView stationKeyTextView;
    TextView dateTextView;
    TextView carNoTextView;
    TextView userTextview;
    TextInputEditText remarkTextInputEditText;
    RecyclerView photoRecyclerView;
    Button sendButton;
    PhotoNewAdapter photoAdapter;

    /**
     * Positions into data's finishcheckdata list and into that entry's detail list. setEvents uses
     * both without range checks, so they must point at an existing detail.
     */
    int index;
    int index2;
    DataCarCheck data;

    public FragmentErrorStackCheckerReport() {
        // Required empty public constructor
    }

    /**
     * Packs the check record and both positions into the argument Bundle, so onCreate can restore
     * them when the framework recreates the fragment through the empty constructor.
     */
    public static FragmentErrorStackCheckerReport newInstance(int index , int index2 , DataCarCheck data) {
        FragmentErrorStackCheckerReport fragment = new FragmentErrorStackCheckerReport();
        Bundle args = new Bundle();
        args.putSerializable("data" , data);
        args.putInt("index",index);
        args.putInt("index2",index2);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            data = (DataCarCheck)args.getSerializable("data");
            index = args.getInt("index");
            index2 = args.getInt("index2");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // rootView is kept between view creations, so inflation and setEvents run only on the
        // first call. A fragment returning from the back stack reuses the filled view and does not
        // download the images again.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_stacker_check_report, container, false);
            imgBack  = (ImageView) rootView.findViewById(R.id.imgBack);
            txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);
            nameTextView = (TextView) rootView.findViewById(R.id.name_textview);
            stationKeyTextView = (TextView) rootView.findViewById(R.id.station_key_textview);
            dateTextView = (TextView) rootView.findViewById(R.id.date_textview);
            carNoTextView = (TextView) rootView.findViewById(R.id.car_no_textview);
            userTextview = (TextView) rootView.findViewById(R.id.user_textview);
            remarkTextInputEditText = (TextInputEditText) rootView.findViewById(R.id.remark_textinputedittext);
            photoRecyclerView = (RecyclerView) rootView.findViewById(R.id.photo_recyclerview);
            sendButton = (Button) rootView.findViewById(R.id.send_button);

            setEvents();
        }

        return rootView;
    }

    private void setEvents() {
        // The report is view-only here. The send button is hidden and the remark field cannot take
        // focus, so its text cannot be edited.
        sendButton.setVisibility(View.GONE);
        txtTitle.setText(data.getCartype());
        nameTextView.setText(data.getFinishcheckdata().get(index).getDetail().get(index2).getName());
        remarkTextInputEditText.setText(data.getFinishcheckdata().get(index).getDetail().get(index2).getRemark());
        remarkTextInputEditText.setFocusable(false);

        LocalSet localSet = new LocalSet(getContext());
        // The station key is shown only when the stored login has a non-empty data list whose
        // first entry has a key. Otherwise the text view keeps its layout default.
        if (localSet.getDataLogin() != null && localSet.getDataLogin().getOriginal() != null
                && localSet.getDataLogin().getOriginal().getData() != null
                && localSet.getDataLogin().getOriginal().getData().size() > 0
                && localSet.getDataLogin().getOriginal().getData().get(0).getS_key() != null) {
            stationKeyTextView.setText("站所代號 " + localSet.getDataLogin().getOriginal().getData().get(0).getS_key());
        }

        dateTextView.setText("日期 " +new SimpleDateFormat("yyyy/MM/dd").format(new Date()));
        carNoTextView.setText("車號 : " + data.getCar_no());
        userTextview.setText("檢查人員 : " + data.getReport_by());

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Utils.isFastDoubleClick()){
                    return;
                }
                getFragmentManager().popBackStack();
            }
        });

        // Starts empty and is shared by reference with the adapter and with every
        // DownloadImageTask, which append to it as images arrive.
        final List<DataPhoto> photoData = new ArrayList<>();
        photoAdapter = new PhotoNewAdapter(getContext(), photoData, new PhotoNewAdapter.Callback() {
            @Override
            public void onDeleteItem(DataPhoto data) {

            }

            @Override
            public void onImageClick(Bitmap bitmap) {
                // Shows the tapped bitmap in a full-screen dialog. The layout params come from the
                // activity window and are stretched to match parent, and tapping the image closes
                // the dialog.
                final Dialog dialog = new Dialog(getContext(), R.style.FullActivity);

                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                dialog.getWindow().setAttributes(lp);

                ImageView image = getImageView(bitmap);
                dialog.setContentView(image);
                dialog.show();
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }

            private ImageView getImageView(Bitmap bitmap) {

                ImageView imageView = new ImageView(getContext());
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                imageView.setLayoutParams(layoutParams);
                imageView.setImageBitmap(bitmap);

                return imageView;
            }
        });
        photoRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        photoRecyclerView.addItemDecoration(new MarginItemDecoration(30, 1));
        photoRecyclerView.setAdapter(photoAdapter);
        // The loading indicator is started only when there is at least one URL, because only a
        // finished download task calls endLoading.
        if(data.getFinishcheckdata().get(index).getDetail().get(index2).getImgurl().size()>0){
            getActivityMain().startLoading(getActivity().getResources().getString(R.string.msg_dialog_title_loading));

            // tempIndex gives each task its URL position. For 3 URLs the tasks get 0, 1 and 2,
            // each with size 3.
            int tempIndex = 0;
            for(String i : data.getFinishcheckdata().get(index).getDetail().get(index2).getImgurl()){
                new DownloadImageTask(photoAdapter , photoData , tempIndex
                        ,data.getFinishcheckdata().get(index).getDetail().get(index2).getImgurl().size()
                 ).execute(i);
                tempIndex++;
            }
        }

    }

    /**
     * Downloads and decodes one image per execution and adds it to the shared photo list on the
     * main thread. index is this task's URL position and size is the URL count; both are used only
     * to decide which task ends the loading indicator.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        PhotoNewAdapter adapter;
        List<DataPhoto> photoData;
        int index;
        int size;

        public DownloadImageTask(PhotoNewAdapter adapter , List<DataPhoto> photoData , int index , int size) {
            this.adapter = adapter;
            this.photoData = photoData;
            this.index = index;
            this.size = size;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            // try-with-resources closes the stream. Any failure while opening the URL, reading or
            // decoding is logged and leaves the result null.
            try (InputStream in = new URL(urldisplay).openStream()) {
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return mIcon11;
        }

        protected void onPostExecute(Bitmap result) {
            // A DataPhoto is added even when result is null, so the list gets one entry per URL.
            // Entries arrive in the order the downloads finish, which need not match URL order.
            DataPhoto data = new DataPhoto();
            data.setBitmap(result);
            photoData.add(data);
            adapter.setData(photoData);

            // Only the task started for the last URL ends the loading indicator. With size 3 that
            // is the task with index 2, whenever it completes.
            if(size - 1 == index){
                getActivityMain().endLoading();
            }
        }
    }
}
