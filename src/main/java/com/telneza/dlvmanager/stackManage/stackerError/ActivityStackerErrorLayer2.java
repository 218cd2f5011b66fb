/*
 * Shows one stacker error record passed in through the intent and lets the user start processing
 * it, switch the stacker between repair and normal use, open the report screen, and save the
 * report. Each server call runs on a new thread through HttpAdapter, and its result goes as a
 * Message to a matching Handler on the main thread. Each handler first closes the loading dialog.
 * It then shows a toast for a null or failed result, does nothing more on logout, and otherwise
 * updates the process button or finishes the activity. The process button's text also serves as
 * state: a click chooses its request from the label, and the handlers rewrite the label after a
 * success. The data field can be replaced by a refresh, and later clicks read the replaced value.
 */
package com.telneza.dlvmanager.stackManage.stackerError;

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
import com.telneza.dlvmanager.data.ResultBase;
import com.telneza.dlvmanager.data.carErrorDetail.DataCarErrorDetail;
import com.telneza.dlvmanager.data.carErrorDetail.ResultCarErrorDetail;
import com.telneza.dlvmanager.data.updateErrorReport.ResultUpdateErrorReport;
import com.telneza.dlvmanager.dialog.DialogLoading;
import com.telneza.dlvmanager.stackManage.stackerError.photoDialog.PhotoDialogFragment;
import com.telneza.dlvmanager.stackManage.stackerError.remarkDialog.RemarkDialogFragment;
import com.telneza.dlvmanager.utils.Utils;
import com.telneza.dlvmanager.view.MarginItemDecoration;
import com.telneza.dlvmanager.view.RemindDialogFragment;

import java.util.List;

public class ActivityStackerErrorLayer2 extends AppCompatActivity {

    /**
     * Built from the runtime class name and used as the tag for every log call in this activity.
     */
    String TAG = this.getClass().getName();

    ImageView imgBack;
    TextView carNoTextView;
    TextView userTextView;
    TextView dateTimeTextView;
    TextView errorNoTextView;

    Button processButton;
    LinearLayout buttonLayout;

    Button reportButton;
    Button saveButton;

    RecyclerView recyclerView;
    CarErrorLayer2Adapter adapter;

    /**
     * Read from the intent. setEvents calls equals on it, so the intent must supply it.
     * "UNTREATED" and "FINISHED" hide buttons; any other value leaves every button visible.
     */
    String status;
    String user;
    /**
     * Holds the header and detail list. getStackerErrorListHandler replaces it after a refresh,
     * and the report button passes the current value on.
     */
    DataCarErrorDetail data;

    /**
     * Created on the first startLoading call and reused after that, so a single loading dialog
     * serves every request.
     */
    DialogLoading dailogLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_error_layer2);

        // The extras are read before setEvents runs, because setEvents uses status, user and data
        // right away.
        data = (DataCarErrorDetail) getIntent().getSerializableExtra("data");
        status = getIntent().getStringExtra("status");
        user = getIntent().getStringExtra("user");

        imgBack = (ImageView) findViewById(R.id.imgBack);
        carNoTextView = (TextView) findViewById(R.id.car_no_textview);
        userTextView = (TextView) findViewById(R.id.user_textview);
        dateTimeTextView = (TextView) findViewById(R.id.datetime_textview);
        errorNoTextView = (TextView) findViewById(R.id.error_no_textview);
        processButton = (Button) findViewById(R.id.process_button);
        buttonLayout = (LinearLayout) findViewById(R.id.button_layout);
        reportButton = (Button) findViewById(R.id.report_button);
        saveButton = (Button) findViewById(R.id.save_button);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // Must come after every findViewById above, since setEvents binds text and listeners to
        // those views.
        setEvents();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();

        Utils.customLogd(new Gson().toJson(data), TAG);
    }


    private void setEvents() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores a click that Utils.isFastDoubleClick reports as too quick a repeat.
                if (Utils.isFastDoubleClick()) return;
                onBackPressed();
            }
        });

        // An untreated error hides the whole button row until processing succeeds, when
        // processErrorHandler shows it again. A finished error keeps only the report button.
        if (status.equals("UNTREATED")) {
            buttonLayout.setVisibility(View.GONE);
        }
        if (status.equals("FINISHED")) {
            processButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
        }

        carNoTextView.setText(data.getHeader().getCar_no());
        userTextView.setText(user);
        // Shows only the first 16 characters of the creation time; a null value shows empty text.
        dateTimeTextView.setText(data.getHeader().getCreated_at() == null ? "" : data.getHeader().getCreated_at().substring(0, 16));
        errorNoTextView.setText(data.getHeader().getError_no());

        // The server supplies the label. The switch picks its colour, and a label not listed keeps
        // the layout's default background.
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
        }

        // The adapter gets the current button label and the detail rows. Its callbacks open a
        // remark or photo dialog for the tapped row's position.
        adapter = new CarErrorLayer2Adapter(this, data.getHeader().getButton_status(), data.getDetail(), new CarErrorLayer2Adapter.Callback() {
            @Override
            public void showRemark(int position, String title, String content) {
                RemarkDialogFragment remarkDialogFragment = RemarkDialogFragment.newInstance(position, title, content);
                remarkDialogFragment.show(getSupportFragmentManager(), remarkDialogFragment.getClass().getName());
            }

            @Override
            public void showPhoto(int position, String title, List<String> list) {
                PhotoDialogFragment photoDialogFragment = PhotoDialogFragment.newInstance(position, title, list);
                photoDialogFragment.show(getSupportFragmentManager(), photoDialogFragment.getClass().getName());
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new MarginItemDecoration(0, 1));
        recyclerView.setAdapter(adapter);

        processButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "開始處理" sends the process request directly. Any other label first asks for
                // confirmation, using the label text inside the question.
                if (processButton.getText().toString().equals("開始處理")) {
                    processErrorThread(true, data.getHeader().getError_no());
                } else {
                    RemindDialogFragment remindDialogFragment = RemindDialogFragment.newInstance("確定要" + processButton.getText().toString() + "嗎?");
                    remindDialogFragment.setOnConfirmListener(new RemindDialogFragment.OnConfirmListener() {
                        @Override
                        public void onConFirm() {
                            // This local shadows the status field. The label "暫停使用" requests
                            // "repair", and every other label requests "normal".
                            String status = "";
                            if (processButton.getText().toString().equals("暫停使用")) {
                                status = "repair";
                            } else {
                                status = "normal";
                            }
                            updateStackerStatusThread(true, data.getHeader().getCar_no(), status);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    remindDialogFragment.show(getSupportFragmentManager(), remindDialogFragment.getClass().getName());
                }
            }
        });

        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the current data, which is the refreshed copy if a reload has finished.
                Intent intent = new Intent(getApplicationContext(), ActivityStackerErrorReport.class);
                intent.putExtra("user", user);
                intent.putExtra("data", data);
                startActivity(intent);
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves using the displayed error number and the ids that the adapter reports
                // through getErrorIds.
                updateErrorReportThread(true);
            }
        });
    }

    /**
     * After processing succeeds, this reloads the detail for the displayed error number and shows
     * the button row that "UNTREATED" had hidden.
     */
    Handler processErrorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                endLoading();
                ResultBase resultBase = (ResultBase) msg.obj;
                // A null result means the request produced no response, so a generic
                // internet-error toast is shown. Logout returns without touching the UI. A false
                // status shows the server's message and changes nothing.
                if (resultBase == null) {
                    Toast.makeText(getApplicationContext(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else if (resultBase.isLogout()) {
                    return;
                } else {
                    if (resultBase.isStatus() == false) {
                        Toast.makeText(getApplicationContext(), resultBase.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "handleMessage: " + resultBase.getMessage());
                        return;
                    } else {
                        getStackerErrorListThread(true, errorNoTextView.getText().toString());
                        buttonLayout.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception exception) {
                // Exceptions are only logged. The loading dialog was already closed at the top, so
                // it cannot stay open.
                Log.e(TAG, "handleMessage: ", exception);
            }
        }
    };

    Handler getStackerErrorListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                endLoading();
                ResultCarErrorDetail resultCarErrorDetail = (ResultCarErrorDetail) msg.obj;
                if (resultCarErrorDetail == null) {
                    Toast.makeText(getApplicationContext(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else if (resultCarErrorDetail.isLogout()) {
                    return;
                } else {
                    if (resultCarErrorDetail.isStatus() == false) {
                        Toast.makeText(getApplicationContext(), resultCarErrorDetail.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "handleMessage: " + resultCarErrorDetail.getMessage());
                        return;
                    } else {
                        // Replacing data makes later clicks and the report screen use the
                        // refreshed header. The adapter is given only the new button label, not a
                        // new detail list.
                        data = resultCarErrorDetail.getData();
                        adapter.setButtonDesc(resultCarErrorDetail.getData().getHeader().getButton_status());

                        processButton.setText(resultCarErrorDetail.getData().getHeader().getButton_status());

                        // This is the same label-to-colour mapping as in setEvents, applied to the
                        // refreshed header.
                        switch (resultCarErrorDetail.getData().getHeader().getButton_status()) {
                            case "開始處理":
                                processButton.setBackgroundResource(R.drawable.button_blue);
                                break;
                            case "暫停使用":
                                processButton.setBackgroundResource(R.drawable.button_red);
                                break;
                            case "恢復使用":
                                processButton.setBackgroundResource(R.drawable.button_green);
                                break;
                        }
                    }
                }
            } catch (Exception exception) {
                Log.e(TAG, "handleMessage: ", exception);
            }
        }
    };

    /**
     * Relies on arg1 from updateStackerStatusThread, because the message carries no other record
     * of which status was requested.
     */
    Handler updateStackerStatusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                endLoading();
                ResultBase resultBase = (ResultBase) msg.obj;
                if (resultBase == null) {
                    Toast.makeText(getApplicationContext(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else if (resultBase.isLogout()) {
                    return;
                } else {
                    if (resultBase.isStatus() == false) {
                        Toast.makeText(getApplicationContext(), resultBase.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "handleMessage: " + resultBase.getMessage());
                        return;
                    } else {
                        // Example: the label "暫停使用" is confirmed, so "repair" is sent and arg1 is
                        // 1, and the button becomes green "恢復使用". A successful "normal" request
                        // (arg1 2) turns the button back to red "暫停使用".
                        if (msg.arg1 == 1) {
                            processButton.setText("恢復使用");
                            processButton.setBackgroundResource(R.drawable.button_green);
                        } else {
                            processButton.setText("暫停使用");
                            processButton.setBackgroundResource(R.drawable.button_red);
                        }
                    }
                }
            } catch (Exception exception) {
                Log.e(TAG, "handleMessage: ", exception);
            }
        }
    };

    Handler updateErrorReportHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                endLoading();
                ResultUpdateErrorReport resultUpdateErrorReport = (ResultUpdateErrorReport) msg.obj;
                if (resultUpdateErrorReport == null) {
                    Toast.makeText(getApplicationContext(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else if (resultUpdateErrorReport.isLogout()) {
                    return;
                } else {
                    if (resultUpdateErrorReport.isStatus() == false) {
                        Toast.makeText(getApplicationContext(), resultUpdateErrorReport.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "handleMessage: " + resultUpdateErrorReport.getMessage());
                        return;
                    } else {
                        // Only a returned status of "已處理" combined with the button reading "恢復使用"
                        // offers to restore the stacker. Confirming sends the restore request, and
                        // cancelling closes the screen. Every other successful save closes the
                        // screen at once.
                        if (resultUpdateErrorReport.getData().getStatus().equals("已處理")) {
                            if (processButton.getText().toString().equals("恢復使用")) {
                                RemindDialogFragment remindDialogFragment = RemindDialogFragment.newInstance("已完成此單號，是否要將該車號恢復使用?");
                                remindDialogFragment.setOnConfirmListener(new RemindDialogFragment.OnConfirmListener() {
                                    @Override
                                    public void onConFirm() {
                                        updateStackerStatusForFinishThread(true, data.getHeader().getCar_no());
                                    }

                                    @Override
                                    public void onCancel() {
                                        finish();
                                    }
                                });
                                remindDialogFragment.show(getSupportFragmentManager(), remindDialogFragment.getClass().getName());
                            } else {
                                finish();
                            }
                        } else {
                            finish();
                        }
                        // This ends the success path here; the screen either closed or is waiting
                        // on the dialog.
                        return;
                    }
                }
            } catch (Exception exception) {
                Log.e(TAG, "handleMessage: ", exception);
            }
        }
    };

    Handler updateStackerStatusForFinishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                endLoading();
                ResultBase resultBase = (ResultBase) msg.obj;
                if (resultBase == null) {
                    Toast.makeText(getApplicationContext(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else if (resultBase.isLogout()) {
                    return;
                } else {
                    if (resultBase.isStatus() == false) {
                        Toast.makeText(getApplicationContext(), resultBase.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "handleMessage: " + resultBase.getMessage());
                        return;
                    } else {
                        // The screen closes only after the restore succeeds. A failed restore
                        // leaves it open with the server's message.
                        finish();
                    }
                }
            } catch (Exception exception) {
                Log.e(TAG, "handleMessage: ", exception);
            }
        }
    };


    /**
     * Every thread method follows this pattern. The loading dialog starts on the calling thread,
     * the blocking HTTP call runs on a new thread, and the result is posted to its handler. The
     * handler runs on the main thread because the handler fields are created while the activity is
     * built. Every caller in this class passes true.
     */
    private void processErrorThread(boolean showGif, String errorNo) {
        if (showGif) {
            startLoading(getResources().getString(R.string.msg_dialog_title_loading));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getApplicationContext());
                ResultBase resultBase = httpAdapter.processStackerError(errorNo);
                // obtainMessage ties the message to this handler, so sendMessage delivers it to
                // processErrorHandler.handleMessage.
                Message msg = processErrorHandler.obtainMessage();
                msg.obj = resultBase;
                processErrorHandler.sendMessage(msg);
            }
        }).start();
    }

    private void getStackerErrorListThread(boolean showGif, String errorNo) {
        if (showGif) {
            // Takes the string from the application context's resources, not the activity's.
            startLoading(getApplicationContext().getResources().getString(R.string.msg_dialog_title_loading));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getApplicationContext());
                // The returned detail, or null, is passed on unchanged. The handler decides what
                // to do with it.
                ResultCarErrorDetail resultCarErrorDetail = httpAdapter.getStackerErrorDetail(errorNo);
                Message msg = getStackerErrorListHandler.obtainMessage();
                msg.obj = resultCarErrorDetail;
                getStackerErrorListHandler.sendMessage(msg);
            }
        }).start();
    }

    private void updateStackerStatusThread(boolean showGif, String carNo, String status) {
        if (showGif) {
            startLoading(getResources().getString(R.string.msg_dialog_title_loading));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getApplicationContext());
                ResultBase resultBase = httpAdapter.updateStackerStatus(carNo, status);
                Message msg = updateStackerStatusHandler.obtainMessage();
                // Encodes the requested status as 1 for "repair" and 2 for anything else, for
                // updateStackerStatusHandler to read.
                if (status.equals("repair")) {
                    msg.arg1 = 1;
                } else {
                    msg.arg1 = 2;
                }
                msg.obj = resultBase;
                updateStackerStatusHandler.sendMessage(msg);
            }
        }).start();
    }

    private void updateErrorReportThread(boolean showGif) {
        if (showGif) {
            startLoading(getResources().getString(R.string.msg_dialog_title_loading));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getApplicationContext());
                // The error number and the selected ids are read when the thread runs, not when
                // the save button is clicked.
                ResultUpdateErrorReport resultUpdateErrorReport = httpAdapter.updateStackerErrorReport(errorNoTextView.getText().toString(), adapter.getErrorIds());
                Message msg = updateErrorReportHandler.obtainMessage();
                msg.obj = resultUpdateErrorReport;
                updateErrorReportHandler.sendMessage(msg);
            }
        }).start();
    }

    private void updateStackerStatusForFinishThread(boolean showGif, String carNo) {
        if (showGif) {
            startLoading(getResources().getString(R.string.msg_dialog_title_loading));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getApplicationContext());
                // This always requests "normal", because it is only reached when the user confirms
                // restoring after a report is finished.
                ResultBase resultBase = httpAdapter.updateStackerStatus(carNo, "normal");
                Message msg = updateStackerStatusForFinishHandler.obtainMessage();
                msg.obj = resultBase;
                updateStackerStatusForFinishHandler.sendMessage(msg);
            }
        }).start();
    }

    public void startLoading(String msg) {
        if (dailogLoading == null) {
            dailogLoading = new DialogLoading();
        }
        // Each call passes this activity and the message to the shared DialogLoading instance.
        dailogLoading.startLoading(this, msg);
    }

    public void endLoading() {
        // Returns early if no dialog was ever created, so handlers can call this whether or not a
        // loading dialog was started.
        if (dailogLoading == null)
            return;

        dailogLoading.endLoading();
    }
}
