/*
 * Displays one low-temperature cage record passed in through the intent. It fills read-only text
 * views and marks values that fall outside the standard in red. It downloads the record's photos
 * into a horizontal strip and opens ActivityLowTempCageProcess. onCreate reads the extras and
 * binds every view, then setEvents fills the views and wires the listeners. Photos load through
 * one AsyncTask per URL; each task appends to a shared list and refreshes the adapter. The loading
 * dialog closes when the task made for the last URL posts its result.
 */
package com.telneza.dlvmanager.lowTempCageHistory.manage;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.adapter.PhotoNewAdapter;
import com.telneza.dlvmanager.data.DataPhoto;
import com.telneza.dlvmanager.data.lowTempCageRecord.DataLowTempCageRecordDetail;
import com.telneza.dlvmanager.dialog.DialogLoading;
import com.telneza.dlvmanager.utils.Utils;
import com.telneza.dlvmanager.view.MarginItemDecoration;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ActivityLowTempCageManage extends AppCompatActivity {
    String TAG = this.getClass().getName();
    ImageView imgBack;
    TextView statusTextView, dateTimeTextView, stationNoTextView, stationTextView, reportByTextView, carNoTextView,
            errorTextView, temperatureTypeTextView, standardTemperatureTextView, temperatureTextView,
            standardPalletNumTextView, palletNumTextView, standardMiddleTextView, middleTextView,
            standardWaterProofTextView, waterProofTextView, standardLeakageTextView, leakageTextView, photoTextView;
    Button processButton;
    TextInputLayout remarkTextInputLayout;
    TextInputEditText remarkTextInputEditText;
    RecyclerView recyclerView;
    PhotoNewAdapter adapter;
    /**
     * Shared photo list handed to the adapter; download tasks append to it on the main thread in
     * the order they finish, not in URL order.
     */
    List<DataPhoto> tempPhotoData = new ArrayList<>();
    /**
     * Record from the "data" extra; setEvents reads it directly, so callers must supply this
     * extra.
     */
    DataLowTempCageRecordDetail data;
    /**
     * Not used here beyond being forwarded unchanged to the process screen.
     */
    String status;
    /**
     * Created lazily by startLoading and reused for every later start and end call.
     */
    DialogLoading dailogLoading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_low_temp_cage_manage);

        // The same "data" key is used again when the record is forwarded to the process screen.
        this.data = (DataLowTempCageRecordDetail) this.getIntent().getSerializableExtra("data");
        this.status = this.getIntent().getStringExtra("status");

        this.imgBack = (ImageView) this.findViewById(R.id.imgBack);
        this.statusTextView = (TextView) this.findViewById(R.id.status_textview);
        this.dateTimeTextView = (TextView) this.findViewById(R.id.datetime_textview);
        this.stationNoTextView = (TextView) this.findViewById(R.id.station_no_textview);
        this.stationTextView = (TextView) this.findViewById(R.id.station_textview);
        this.reportByTextView = (TextView) this.findViewById(R.id.report_by_textview);
        this.carNoTextView = (TextView) this.findViewById(R.id.car_no_textview);
        this.errorTextView = (TextView) this.findViewById(R.id.error_textview);
        this.temperatureTypeTextView = (TextView) this.findViewById(R.id.temperature_type_textview);
        this.standardTemperatureTextView = (TextView) this.findViewById(R.id.standard_temperature_textview);
        this.temperatureTextView = (TextView) this.findViewById(R.id.temperature_textview);
        this.standardPalletNumTextView = (TextView) this.findViewById(R.id.standard_pallet_num_textview);
        this.palletNumTextView = (TextView) this.findViewById(R.id.pallet_num_textview);
        this.standardMiddleTextView = (TextView) this.findViewById(R.id.standard_middle_partition_textview);
        this.middleTextView = (TextView) this.findViewById(R.id.middle_partition_textview);
        this.standardWaterProofTextView = (TextView) this.findViewById(R.id.standard_waterproof_cloth_textview);
        this.waterProofTextView = (TextView) this.findViewById(R.id.waterproof_cloth_textview);
        this.standardLeakageTextView = (TextView) this.findViewById(R.id.standard_water_leakage_textview);
        this.leakageTextView = (TextView) this.findViewById(R.id.water_leakage_textview);
        this.remarkTextInputLayout = (TextInputLayout) this.findViewById(R.id.remark_textinputlayout);
        this.remarkTextInputEditText = (TextInputEditText) this.findViewById(R.id.remark_textinputedittext);
        this.photoTextView = (TextView) this.findViewById(R.id.photo_textview);
        this.recyclerView = (RecyclerView) this.findViewById(R.id.recyclerView);
        this.processButton = (Button) this.findViewById(R.id.process_button);

        // Must run after all views are bound, because setEvents writes to every one of them.
        this.setEvents();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();

        // Logs the whole record as JSON each time the screen resumes.
        Utils.customLogd(new Gson().toJson(this.data), TAG);
    }

    private void setEvents() {
        // Only the exact value "N" hides the button; null or any other value leaves it visible.
        if (this.data.getShowbtn() != null) {
            if (this.data.getShowbtn().equals("N")) this.processButton.setVisibility(View.GONE);
        }

        this.imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores a tap that comes right after another, so one double tap cannot close two
                // screens.
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                finish();
            }
        });

        // The delete callback does nothing, so the photo strip is view-only here.
        this.adapter = new PhotoNewAdapter(this, this.tempPhotoData, new PhotoNewAdapter.Callback() {
            @Override
            public void onDeleteItem(DataPhoto photo) {

            }

            @Override
            public void onImageClick(Bitmap bitmap) {
                // The size is set by taking the activity window's attribute object, setting both
                // dimensions to MATCH_PARENT and applying it to the dialog.
                final Dialog dialog = new Dialog(getApplicationContext(), R.style.FullActivity);
                WindowManager.LayoutParams attrbs = getWindow().getAttributes();
                attrbs.width = WindowManager.LayoutParams.MATCH_PARENT;
                attrbs.height = WindowManager.LayoutParams.MATCH_PARENT;
                dialog.getWindow().setAttributes(attrbs);
                ImageView imageView = getImageView(bitmap);
                dialog.setContentView(imageView);
                dialog.show();
                // Tapping the enlarged image is the way to dismiss the dialog.
                imageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }

            // Builds a wrap-content image view that shows the tapped bitmap.
            private ImageView getImageView(Bitmap bitmap) {
                ImageView imageView = new ImageView(getApplicationContext());
                RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                        , ViewGroup.LayoutParams.WRAP_CONTENT);
                imageView.setLayoutParams(imgParams);
                imageView.setImageBitmap(bitmap);
                return imageView;
            }
        });

        // Photos scroll sideways, with MarginItemDecoration spacing between them.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new MarginItemDecoration(30, 1));
        recyclerView.setAdapter(this.adapter);

        if (this.data.getImgurl() != null) {
            if(this.data.getImgurl().size() > 0) {
                // Waits 100 ms, then shows the loading dialog and starts one download task per
                // URL, numbered from 0 in list order.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        startLoading(getResources().getString(R.string.msg_dialog_title_loading));
                        int i = 0;
                        for (String photo : data.getImgurl()) {
                            // Each task gets its own index and the total count, so the one
                            // numbered size-1 knows to close the loading dialog.
                            DownloadImageTask task = new DownloadImageTask(adapter, i, tempPhotoData, data.getImgurl().size());
                            task.execute(photo);
                            i++;
                        }
                    }
                }, 100);

            }
        }
        this.statusTextView.setText(this.data.getStatus_descp());
        this.dateTimeTextView.setText(this.data.getReport_time());
        // Shows "number/name" if either part is present; a missing part is joined as the text
        // "null", e.g. number "A01" with no name gives "A01/null". If both are null the view is
        // cleared.
        this.stationNoTextView.setText(
                this.data.getStation_no() != null || this.data.getStation_no_name() != null ? this.data.getStation_no() + "/" + this.data.getStation_no_name() : null);
        this.stationTextView.setText(this.data.getStation_cd() != null || this.data.getStation_name() != null ? this.data.getStation_cd() + "/" + this.data.getStation_name() : null);
        this.reportByTextView.setText(this.data.getCreated_by_name());
        this.carNoTextView.setText(this.data.getCar_no());
        this.errorTextView.setText(this.data.getError_descp());
        // "refrigerate" and "freez" each map to their own label; any other code gets the
        // mixed-cage label. The type code must not be null.
        this.temperatureTypeTextView.setText(this.data.getType_cd().equals("refrigerate") ? "冷藏" : this.data.getType_cd().equals("freez") ? "冷凍" : "混籠");
        // Missing bounds become empty strings so the range still renders, e.g. low "2" with no
        // high bound shows "2 ~ °C".
        String str_standard_hightempurate = this.data.getStandard_hightempurate() == null ? "" : this.data.getStandard_hightempurate();
        String str_standard_lowtempurate = this.data.getStandard_lowtempurate() == null ? "" : this.data.getStandard_lowtempurate();
        this.standardTemperatureTextView.setText(str_standard_lowtempurate + " ~ " + str_standard_hightempurate + "°C");
        this.temperatureTextView.setText(this.data.getTemperature() + "°C");
        this.standardPalletNumTextView.setText(this.data.getStandard_palletnums());
        this.palletNumTextView.setText(this.data.getPallet_nums() + "");
        // Y/N flags, here and in the next five lines: "Y" shows the present label, any other value
        // shows the absent label, and null clears the view.
        this.standardMiddleTextView.setText(this.data.getStandard_middlepartition() == null ? this.data.getStandard_middlepartition() : this.data.getStandard_middlepartition().equals("Y") ? "有" : "無");
        this.middleTextView.setText(this.data.getMiddle_partition() == null ? this.data.getMiddle_partition() : this.data.getMiddle_partition().equals("Y") ? "有" : "無");
        this.standardWaterProofTextView.setText(this.data.getStandard_waterproofcloth() == null ? this.data.getStandard_waterproofcloth() : this.data.getStandard_waterproofcloth().equals("Y") ? "有" : "無");
        this.waterProofTextView.setText(this.data.getWaterproof_cloth() == null ? this.data.getWaterproof_cloth() : this.data.getWaterproof_cloth().equals("Y") ? "有" : "無");
        this.standardLeakageTextView.setText(this.data.getStandard_waterleakage() == null ? this.data.getStandard_waterleakage() : this.data.getStandard_waterleakage().equals("Y") ? "有" : "無");
        this.leakageTextView.setText(this.data.getWater_leakage() == null ? this.data.getWater_leakage() : this.data.getWater_leakage().equals("Y") ? "有" : "無");
        // Colouring needs both bounds; each is parsed as an Integer, so non-integer text throws.
        // Example: bounds 0 and 7 with temperature 9 gives red, and 7 itself does not.
        if (!str_standard_hightempurate.equals("") && !str_standard_lowtempurate.equals("")) {
            if (this.data.getTemperature() > Integer.valueOf(str_standard_hightempurate) || this.data.getTemperature() < Integer.valueOf(str_standard_lowtempurate)) {
                this.temperatureTextView.setTextColor(this.getResources().getColor(R.color.red));
            }
        }
        // Red only when fewer pallets than the standard, e.g. standard "10" and 8 pallets; more
        // pallets than the standard stays uncoloured.
        if (this.data.getStandard_palletnums() != null) {
            if(Integer.valueOf(this.data.getStandard_palletnums()) > this.data.getPallet_nums()) {
                this.palletNumTextView.setTextColor(this.getResources().getColor(R.color.red));
            }
        }
        // Red whenever a standard exists and the actual value differs, including when the actual
        // value is null. The same rule covers waterproof cloth and leakage below.
        if (this.data.getStandard_middlepartition() != null) {
            if (!this.data.getStandard_middlepartition().equals(this.data.getMiddle_partition())) {
                this.middleTextView.setTextColor(this.getResources().getColor(R.color.red));
            }
        }
        if (this.data.getStandard_waterproofcloth() != null) {
            if (!this.data.getStandard_waterproofcloth().equals(this.data.getWaterproof_cloth())) {
                this.waterProofTextView.setTextColor(this.getResources().getColor(R.color.red));
            }
        }
        if (this.data.getStandard_waterleakage() != null) {
            if (!this.data.getStandard_waterleakage().equals(this.data.getWater_leakage())) {
                this.leakageTextView.setTextColor(this.getResources().getColor(R.color.red));
            }
        }
        this.remarkTextInputEditText.setText(this.data.getRemark());
        // Forwards the same record and status to the process screen under request code 1.
        this.processButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                Intent i = new Intent(getApplicationContext(), ActivityLowTempCageProcess.class);
                i.putExtra("data", data);
                i.putExtra("status", status);
                startActivityForResult(i, 1);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2 from that request closes this screen; any other result leaves it open
        // with its old contents.
        if (requestCode == 1 && resultCode == 2) {
            finish();
        }
    }

    /**
     * Downloads one photo URL off the main thread and adds the result to the shared list; its
     * fields are set once in the constructor.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        PhotoNewAdapter adapter;
        int index;
        List<DataPhoto> data;
        int size;

        public DownloadImageTask(PhotoNewAdapter adapter, int index, List<DataPhoto> data, int size) {
            this.adapter = adapter;
            this.index = index;
            this.data = data;
            this.size = size;
        }

        /**
         * Only the first URL is used. Any failure to open or decode is logged and yields a null
         * bitmap, not an exception.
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
         * Runs on the main thread. A null bitmap from a failed download is still wrapped and
         * appended, so each task adds exactly one entry.
         */
        protected void onPostExecute(Bitmap result) {
            DataPhoto photo = new DataPhoto();
            photo.setBitmap(result);
            data.add(photo);

            adapter.setData(data);
            // The dialog closes when the task with index size-1 completes, e.g. the third of
            // three. Tasks for earlier URLs may still be running at that point.
            if ((size - 1) == index) {
                endLoading();
            }
        }
    }

    /**
     * Creates the dialog on first use and then starts it with the given message.
     */
    public void startLoading(String msg) {
        if (this.dailogLoading == null) {
            this.dailogLoading = new DialogLoading();
        }
        this.dailogLoading.startLoading(this, msg);
    }

    /**
     * Does nothing if startLoading was never called, which happens when the record has no photos.
     */
    public void endLoading() {
        if (this.dailogLoading == null) {
            return;
        }
        this.dailogLoading.endLoading();
    }
}
