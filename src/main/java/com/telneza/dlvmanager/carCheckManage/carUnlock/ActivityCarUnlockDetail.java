/*
 * Shows the error detail for one car, received as a serializable "data" extra. Header fields fill
 * the text views, and the detail rows go into a RecyclerView whose adapter calls back to open
 * remark or photo dialogs. onCreate binds every view before calling setEvents, because setEvents
 * reads both the views and data. startLoading and endLoading share one loading dialog that is
 * created on first use.
 */
package com.telneza.dlvmanager.carCheckManage.carUnlock;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.adapter.CarErrorLayer2Adapter;
import com.telneza.dlvmanager.carCheckManage.carError.photoDialog.PhotoDialogFragment;
import com.telneza.dlvmanager.carCheckManage.carError.remarkDialog.RemarkDialogFragment;
import com.telneza.dlvmanager.data.carErrorDetail.DataCarErrorDetail;
import com.telneza.dlvmanager.dialog.DialogLoading;
import com.telneza.dlvmanager.utils.Utils;
import com.telneza.dlvmanager.view.MarginItemDecoration;

import java.util.List;

public class ActivityCarUnlockDetail extends AppCompatActivity {
    String TAG = getClass().getName();
    RecyclerView recyclerView;
    ImageView imgBack;
    TextView carNoTextView, userTextView, dateTimeTextView, errorNoTextView;
    DialogLoading dailogLoading;

    CarErrorLayer2Adapter adapter;

    DataCarErrorDetail data;

    @Override protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_unlock_detail);
        // The extra must be present: setEvents dereferences data and its header with no null
        // check.
        data = (DataCarErrorDetail) getIntent().getSerializableExtra("data");
        imgBack = (ImageView) findViewById(R.id.imgBack);
        carNoTextView = (TextView) findViewById(R.id.car_no_textview);
        userTextView = (TextView) findViewById(R.id.user_textview);

        dateTimeTextView = (TextView) findViewById(R.id.datetime_textview);
        errorNoTextView = (TextView) findViewById(R.id.error_no_textview);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        setEvents();
    }

    @Override public void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();
        // Logs the whole detail as JSON each time the screen resumes.
        Utils.customLogd(new Gson().toJson(data), TAG);
    }

    private void setEvents() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                onBackPressed();
            }
        });

        // The header must be non-null for all three text views set here.
        carNoTextView.setText(data.getHeader().getCar_no());
        // Shows the first 16 characters of created_at, or an empty string when it is null; any
        // non-null value must be at least 16 characters long for substring to succeed.
        dateTimeTextView.setText(data.getHeader().getCreated_at() == null ? "" : data.getHeader().getCreated_at().substring(0, 16));
        errorNoTextView.setText(data.getHeader().getError_no());

        // The adapter receives the header's button status together with the detail rows. Its
        // callbacks pass the row position, the category title and either the remark or the image
        // URLs to a dialog shown through the support fragment manager.
        adapter = new CarErrorLayer2Adapter(this, data.getHeader().getButton_status(), data.getDetail(),
            new CarErrorLayer2Adapter.Callback() {
                @Override public void showRemark(int pos, String categoryTitle, String remark) {
                    RemarkDialogFragment dialog = RemarkDialogFragment.newInstance(pos, categoryTitle, remark);
                    dialog.show(getSupportFragmentManager(), dialog.getClass().getName());
                }

                @Override public void showPhoto(int pos, String categoryTitle, List<String> imgurl) {
                    PhotoDialogFragment dialog = PhotoDialogFragment.newInstance(pos, categoryTitle, imgurl);
                    dialog.show(getSupportFragmentManager(), dialog.getClass().getName());
                }
            });
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new MarginItemDecoration(0, 1));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Creates the loading dialog on first use and reuses it on later calls.
     */
    public void startLoading(String msg) {
        if (dailogLoading == null) {
            dailogLoading = new DialogLoading();
        }
        dailogLoading.startLoading(this, msg);
    }

    /**
     * Does nothing if loading was never started, so it is harmless to call first.
     */
    public void endLoading() {
        if (dailogLoading == null) {
            return;
        }
        dailogLoading.endLoading();
    }
}
