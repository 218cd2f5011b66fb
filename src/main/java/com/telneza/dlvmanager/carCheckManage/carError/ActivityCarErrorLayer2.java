/*
 * Shows one car-error record and lets the user process it. The record arrives as the "data",
 * "status" and "user" extras, fills the header views, and feeds a RecyclerView adapter whose rows
 * open remark and photo dialogs. Each action (start processing, change car status, save the
 * report, restore the car when finishing) runs an HttpAdapter call on a new thread. It then posts
 * the result to its own Handler, which updates views on the thread that built the activity. Every
 * request shares one loading dialog. The process button's label acts as state: click logic and the
 * save handler both branch on the text it shows.
 */
package com.telneza.dlvmanager.carCheckManage.carError;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.adapter.CarErrorLayer2Adapter;
import com.telneza.dlvmanager.adapter.HttpAdapter;
import com.telneza.dlvmanager.carCheckManage.carError.photoDialog.PhotoDialogFragment;
import com.telneza.dlvmanager.carCheckManage.carError.remarkDialog.RemarkDialogFragment;
import com.telneza.dlvmanager.data.ResultBase;
import com.telneza.dlvmanager.data.carErrorDetail.DataCarErrorDetail;
import com.telneza.dlvmanager.data.carErrorDetail.ResultCarErrorDetail;
import com.telneza.dlvmanager.data.updateErrorReport.ResultUpdateErrorReport;
import com.telneza.dlvmanager.dialog.DialogLoading;
import com.telneza.dlvmanager.utils.Utils;
import com.telneza.dlvmanager.view.MarginItemDecoration;
import com.telneza.dlvmanager.view.RemindDialogFragment;

import java.util.List;

public class ActivityCarErrorLayer2 extends AppCompatActivity {

    String TAG = this.getClass().getName();

    /**
     * Created lazily by startLoading and shared by all requests; every handler calls endLoading
     * first, so the dialog closes whatever the outcome.
     */
    DialogLoading dailogLoading;

    /**
     * Starts as the "data" extra and is replaced whenever getCarErrorListHandler receives a fresh
     * detail, so later car-number lookups and the report screen see the latest header.
     */
    DataCarErrorDetail data;
    /**
     * Compared with "UNTREATED" and "FINISHED" in setEvents to decide which controls are hidden.
     */
    String status;
    String user;

    ImageView imgBack;
    TextView carNoTextView,userTextView,dateTimeTextView,errorNoTextView;
    /**
     * processButton's text is read back in click logic and in updateErrorReportHandler, so any
     * label set here changes behaviour, not just appearance.
     */
    Button processButton,reportButton,saveButton;
    LinearLayout buttonLayout;

    RecyclerView recyclerView;
    CarErrorLayer2Adapter adapter;


    /**
     * Handles the result of processErrorThread; on success it triggers a reload rather than
     * editing the views itself.
     */
    @SuppressLint("HandlerLeak")
    Handler processErrorHandler = new Handler() {
        @SuppressLint("HandlerLeak")
        public void handleMessage(final Message msg) {
            try {
                endLoading();
                ResultBase result = (ResultBase) msg.obj;

                // A null result means the request produced nothing usable; the handlers show the
                // internet-error toast and stop.
                if (result == null) {
                    Toast.makeText(getApplicationContext(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                // A logout result ends handling silently with no toast.
                if (result.isLogout()) {
                    return;
                }

                // A result with a false status shows the server's message and leaves the screen
                // unchanged.
                if (!result.isStatus()) {
                    Toast.makeText(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "handleMessage: " + result.getMessage());
                    return;
                }

                // Reloads the detail for the same error number so the new header button_status
                // sets the label; buttonLayout, hidden for "UNTREATED", is then shown.
                getCarErrorListThread(true,errorNoTextView.getText().toString());
                buttonLayout.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                Log.e(TAG, "handleMessage: ", e);
            }
        }
    };

    @SuppressLint("HandlerLeak")
    Handler getCarErrorListHandler = new Handler() {
        @SuppressLint("HandlerLeak")
        public void handleMessage(final Message msg) {
            try {
                endLoading();
                ResultCarErrorDetail result = (ResultCarErrorDetail) msg.obj;

                if (result == null) {
                    Toast.makeText(getApplicationContext(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (result.isLogout()) {
                    return;
                }

                if (!result.isStatus()) {
                    Toast.makeText(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "handleMessage: " + result.getMessage());
                    return;
                }

                data = result.getData();
                // The adapter is given the same button status as the label, so rows and button
                // stay consistent after a reload.
                adapter.setButtonDesc(result.getData().getHeader().getButton_status());
                processButton.setText(result.getData().getHeader().getButton_status());
                // Same label-to-colour mapping as setEvents; an unmatched status keeps the
                // button's previous background.
                switch (result.getData().getHeader().getButton_status()) {
                    case "開始處理":
                        processButton.setBackgroundResource(R.drawable.button_blue);
                        break;
                    case "暫停使用":
                        processButton.setBackgroundResource(R.drawable.button_red);
                        break;
                    case "恢復使用":
                        processButton.setBackgroundResource(R.drawable.button_green);
                        break;
                    default:
                        break;
                }

            } catch (Exception e) {
                Log.e(TAG, "handleMessage: ", e);
            }
        }
    };

    @SuppressLint("HandlerLeak")
    Handler updateCarStatusHandler = new Handler() {
        @SuppressLint("HandlerLeak")
        public void handleMessage(final Message msg) {
            try {
                endLoading();
                ResultBase result = (ResultBase) msg.obj;

                if (result == null) {
                    Toast.makeText(getApplicationContext(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (result.isLogout()) {
                    return;
                }

                if (!result.isStatus()) {
                    Toast.makeText(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "handleMessage: " + result.getMessage());
                    return;
                }

                // arg1 1 means "repair" was sent, so the button now offers "恢復使用" in green; arg1 2
                // means "normal" was sent, so it offers "暫停使用" in red again.
                if (msg.arg1 == 1) {
                    processButton.setText("恢復使用");
                    processButton.setBackgroundResource(R.drawable.button_green);
                }else{
                    processButton.setText("暫停使用");
                    processButton.setBackgroundResource(R.drawable.button_red);
                }

            } catch (Exception e) {
                Log.e(TAG, "handleMessage: ", e);
            }
        }
    };

    @SuppressLint("HandlerLeak")
    Handler updateErrorReportHandler = new Handler() {
        @SuppressLint("HandlerLeak")
        public void handleMessage(final Message msg) {
            try {
                endLoading();
                ResultUpdateErrorReport result = (ResultUpdateErrorReport) msg.obj;

                if (result == null) {
                    Toast.makeText(getApplicationContext(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (result.isLogout()) {
                    return;
                }

                if (!result.isStatus()) {
                    Toast.makeText(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "handleMessage: " + result.getMessage());
                    return;
                }

                // Only when the server reports "已處理" and the button still reads "恢復使用" is the user
                // asked; every other successful outcome closes the screen.
                if (result.getData().getStatus().equals("已處理")) {
                    if (processButton.getText().toString().equals("恢復使用")) {
                        RemindDialogFragment dialog = RemindDialogFragment.newInstance("已完成此單號，是否要將該車號恢復使用?");
                        dialog.setOnConfirmListener(new RemindDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConFirm() {
                                // Sends "normal" for the car number in the latest stored header.
                                updateCarStatusForFinishThread(true, data.getHeader().getCar_no());
                            }

                            @Override
                            public void onCancel() {
                                // Declining still closes the screen; the report is already saved.
                                finish();
                            }
                        });
                        dialog.show(getSupportFragmentManager(), dialog.getClass().getName());
                    }else{
                        finish();
                    }
                } else {
                    finish();
                }
            } catch (Exception e) {
                Log.e(TAG, "handleMessage: ", e);
            }
        }
    };

    @SuppressLint("HandlerLeak")
    Handler updateCarStatusForFinishHandler = new Handler() {
        @SuppressLint("HandlerLeak")
        public void handleMessage(final Message msg) {
            try {
                endLoading();
                ResultBase result = (ResultBase) msg.obj;

                if (result == null) {
                    Toast.makeText(getApplicationContext(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (result.isLogout()) {
                    return;
                }

                if (!result.isStatus()) {
                    Toast.makeText(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "handleMessage: " + result.getMessage());
                    return;
                }

                finish();
            } catch (Exception e) {
                Log.e(TAG, "handleMessage: ", e);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_error_layer2);

        // All three extras are used directly in setEvents, so callers must supply them.
        data = (DataCarErrorDetail)getIntent().getSerializableExtra("data");
        status = getIntent().getStringExtra("status");
        user = getIntent().getStringExtra("user");

        imgBack = findViewById(R.id.imgBack);
        carNoTextView = findViewById(R.id.car_no_textview);
        userTextView = findViewById(R.id.user_textview);
        dateTimeTextView = findViewById(R.id.datetime_textview);
        errorNoTextView = findViewById(R.id.error_no_textview);
        processButton = findViewById(R.id.process_button);
        buttonLayout = findViewById(R.id.button_layout);
        reportButton = findViewById(R.id.report_button);
        saveButton = findViewById(R.id.save_button);
        recyclerView = findViewById(R.id.recyclerView);

        // Must run after every findViewById above, since it fills and wires those views.
        setEvents();
    }

    @Override
    public void onResume(){
        Log.d(TAG, "onResume: ");
        super.onResume();
        // Logs the current detail as JSON on every resume.
        Utils.customLogd(new Gson().toJson(data), TAG);
    }

    private void setEvents(){

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores a second tap in quick succession.
                if(Utils.isFastDoubleClick()){ return;}
                onBackPressed();
            }
        });

        // "UNTREATED" hides the whole button row until processing starts; "FINISHED" hides only
        // the process and save buttons, leaving the report button.
        if(status.equals("UNTREATED")){ buttonLayout.setVisibility(View.GONE); }
        if(status.equals("FINISHED")){
            processButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
        }

        carNoTextView.setText(data.getHeader().getCar_no());
        userTextView.setText(user);
        // Keeps the first 16 characters of created_at; a null value shows as empty text.
        dateTimeTextView.setText(data.getHeader().getCreated_at() == null ? "" : data.getHeader().getCreated_at().substring(0,16));
        errorNoTextView.setText(data.getHeader().getError_no());
        processButton.setText(data.getHeader().getButton_status());
        switch (data.getHeader().getButton_status()) {
            case "開始處理":
                processButton.setBackgroundResource(R.drawable.button_blue);
                break;
            case "暫停使用":
                processButton.setBackgroundResource(R.drawable.button_red);
                break;
            case "恢復使用":
                processButton.setBackgroundResource(R.drawable.button_green);
                break;
            default:
                break;
        }

        // The adapter receives the detail rows and button status; its callbacks open dialogs keyed
        // by row position, name and remark or image URLs.
        adapter = new CarErrorLayer2Adapter(this, data.getHeader().getButton_status(), data.getDetail(), new CarErrorLayer2Adapter.Callback() {
            @Override
            public void showRemark(int position, String name, String remark) {
                RemarkDialogFragment dialog = RemarkDialogFragment.newInstance(position,name, remark);
                dialog.show(getSupportFragmentManager(), dialog.getClass().getName());
            }

            @Override
            public void showPhoto(int position, String name, List<String> imgurl) {
                PhotoDialogFragment dialog = PhotoDialogFragment.newInstance(position,name, imgurl);
                dialog.show(getSupportFragmentManager(), dialog.getClass().getName());
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new MarginItemDecoration(0,1));
        recyclerView.setAdapter(adapter);

        processButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The label chooses the action: "開始處理" starts processing without confirmation, and
                // any other label asks first through RemindDialogFragment, quoting that label.
                if(processButton.getText().toString().equals("開始處理")){
                    processErrorThread(true, data.getHeader().getError_no());
                }else{
                    RemindDialogFragment dialog = RemindDialogFragment.newInstance("確定要" + processButton.getText().toString() +"嗎?");
                    dialog.setOnConfirmListener(new RemindDialogFragment.OnConfirmListener() {
                        @Override
                        public void onConFirm() {
                            String status;
                            // Example: label "暫停使用" sends "repair"; label "恢復使用", or any other
                            // label, sends "normal".
                            if(processButton.getText().toString().equals("暫停使用")){
                                status = "repair";
                            }else{
                                status = "normal";
                            }
                            updateCarStatusThread(true, data.getHeader().getCar_no(), status);
                        }

                        // Cancelling leaves the car status and the label unchanged.
                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.show(getSupportFragmentManager(), dialog.getClass().getName());
                }
            }
        });

        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The report screen receives the user and the current detail, which may be the
                // reloaded one.
                Intent intent = new Intent(getApplicationContext(),ActivityCarErrorReport.class);
                intent.putExtra("user",user);
                intent.putExtra("data",data);
                startActivity(intent);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the error IDs selected in the adapter for this error number.
                updateErrorReportThread(true);
            }
        });

    }

    /**
     * Same pattern as the other *Thread methods: optionally show the loading dialog, run the HTTP
     * call off the UI thread, and post the result as msg.obj to the matching handler.
     */
    private void processErrorThread(boolean showLoadingDialog, final String errorNo) {
        if (showLoadingDialog) {
            startLoading(getResources().getString(R.string.msg_dialog_title_loading));
        }
        new Thread(new Runnable() {
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getApplicationContext());
                ResultBase result = httpAdapter.processError(errorNo);
                Message msg = processErrorHandler.obtainMessage();
                msg.obj = result;
                processErrorHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Called after processing succeeds; the result replaces data through getCarErrorListHandler.
     */
    private void getCarErrorListThread(boolean showLoadingDialog, final String errorNo) {
        if (showLoadingDialog) {
            startLoading(getApplicationContext().getResources().getString(R.string.msg_dialog_title_loading));
        }
        new Thread(new Runnable() {
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getApplicationContext());
                ResultCarErrorDetail result = httpAdapter.getCarErrorDetail(errorNo);
                Message msg = getCarErrorListHandler.obtainMessage();
                msg.obj = result;
                getCarErrorListHandler.sendMessage(msg);
            }
        }).start();
    }

    private void updateCarStatusThread(boolean showLoadingDialog, final String carNo, final String status) {
        if (showLoadingDialog) {
            startLoading(getResources().getString(R.string.msg_dialog_title_loading));
        }
        new Thread(new Runnable() {
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getApplicationContext());
                ResultBase result = httpAdapter.updateCarStatus(carNo, status);
                Message msg = updateCarStatusHandler.obtainMessage();
                // Encodes the requested status in arg1 (1 = "repair", 2 = anything else) so the
                // handler knows which label to show next.
                if(status.equals("repair")){
                    msg.arg1 = 1;
                }else {
                    msg.arg1 = 2;
                }
                msg.obj = result;
                updateCarStatusHandler.sendMessage(msg);
            }
        }).start();
    }

    private void updateErrorReportThread(boolean showLoadingDialog) {
        if (showLoadingDialog) {
            startLoading(getResources().getString(R.string.msg_dialog_title_loading));
        }
        new Thread(new Runnable() {
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getApplicationContext());
                // Reads the error number from the displayed text and the selected IDs from the
                // adapter at the moment the thread runs.
                ResultUpdateErrorReport result = httpAdapter.updateErrorReport(errorNoTextView.getText().toString(),adapter.getErrorIds());
                Message msg = updateErrorReportHandler.obtainMessage();
                msg.obj = result;
                updateErrorReportHandler.sendMessage(msg);
            }
        }).start();
    }

    private void updateCarStatusForFinishThread(boolean showLoadingDialog, final String carNo) {
        if (showLoadingDialog) {
            startLoading(getResources().getString(R.string.msg_dialog_title_loading));
        }
        new Thread(new Runnable() {
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getApplicationContext());
                // Always sends "normal", unlike updateCarStatusThread, and reports to a handler
                // that closes the screen.
                ResultBase result = httpAdapter.updateCarStatus(carNo, "normal");
                Message msg = updateCarStatusForFinishHandler.obtainMessage();
                msg.obj = result;
                updateCarStatusForFinishHandler.sendMessage(msg);
            }
        }).start();
    }

    // 顯示讀取中
    public void startLoading(String msg) {
        // One DialogLoading instance is created on first use and reused by every later request.
        if (dailogLoading == null) {
            dailogLoading = new DialogLoading();
        }
        dailogLoading.startLoading(this, msg);
    }

    // 取消顯示讀取中
    public void endLoading() {
        // Returns quietly when no request has shown the dialog yet.
        if (dailogLoading == null) {
            return;
        }
        dailogLoading.endLoading();
    }

}
