/*
 * Runs a screen for recording a ship-delivery report: the user picks a station, types or scans a
 * 12-digit delivery number whose last digit must equal the first eleven modulo 7, enters content
 * and attaches photos from the camera or the album. The "status" extra selects the mode: "new"
 * saves a fresh record and its photos to the local database, "local" edits a stored record either
 * locally or, when it already has a report number, by sending it to the server, and "history"
 * downloads the server's photos and lets the user add photos or a remark. Photos live in the
 * shared tempPhotoData list, which the adapter displays and which each save path turns into
 * PhotoEntity rows. Calls made through HttpAdapter run on plain threads and report back through
 * Handler fields, while database work uses RxJava chains observed on the main thread. History
 * uploads form a chain: each successful upload deletes its row and starts the next index.
 */
package com.telneza.dlvmanager.shipDelivery;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.telneza.dlvmanager.Callback.InterfaceCameraCallBack;
import com.telneza.dlvmanager.MainActivity;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.adapter.HttpAdapter;
import com.telneza.dlvmanager.adapter.PhotoNewAdapter;
import com.telneza.dlvmanager.data.DataOriginalData;
import com.telneza.dlvmanager.data.DataPhoto;
import com.telneza.dlvmanager.data.LocalSet;
import com.telneza.dlvmanager.data.PublicData;
import com.telneza.dlvmanager.data.ResultBase;
import com.telneza.dlvmanager.data.ResultErrorNo;
import com.telneza.dlvmanager.data.lowTempCageRecord.DataLowTempCageInitStation;
import com.telneza.dlvmanager.data.shipDelivery.DataShipDelivery;
import com.telneza.dlvmanager.data.shipDelivery.ResultPhotoUrl;
import com.telneza.dlvmanager.database.AppDatabase;
import com.telneza.dlvmanager.database.PhotoEntity;
import com.telneza.dlvmanager.database.ShipDeliveryEntity;
import com.telneza.dlvmanager.dialog.DialogCamera;
import com.telneza.dlvmanager.dialog.DialogLoading;
import com.telneza.dlvmanager.utils.Utils;
import com.telneza.dlvmanager.view.MarginItemDecoration;
import com.telneza.dlvmanager.view.RemindDialogFragment;
import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import io.reactivex.CompletableObserver;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * The Handler fields are created while the activity is constructed, so their messages are handled
 * on the UI thread. Database callbacks are observed on the main thread, so both kinds of callback
 * may touch views and tempPhotoData directly.
 */
public class ActivityShipDelivery extends AppCompatActivity {

    /**
     * Set from the runtime class name. It is used as the logcat tag and as the prefix of each
     * crash-log text that this class builds for addCrashLog.
     */
    String TAG = getClass().getName();
    TextView dateTextView;
    PhotoNewAdapter photoAdapter;
    RecyclerView photoRecyclerView;
    Button deleteButton;
    Button sendButton;
    TextInputLayout stationNoTextInputLayout;
    TextInputEditText stationNoTextInputEditText;
    TextInputLayout deliveryNoTextInputLayout;
    TextInputEditText deliveryNoTextInputEditText;
    TextInputLayout contentTextInputLayout;
    TextInputEditText contentTextInputEditText;
    TextInputLayout remarkTextInputLayout;
    TextInputEditText remarkTextInputEditText;
    ConstraintLayout cameraLayout;
    LinearLayout buttonLayout;
    ImageView imgBack;
    TextView txtTitle;
    TextView nameTextView;
    TextView messageTextView;
    TextView stationKeyTextView;
    ListPopupWindow listPopupWindow;

    /**
     * Pending callback for the current camera or album request. getCamera and getAlbum store it,
     * and onActivityResult calls it once and then clears it.
     */
    InterfaceCameraCallBack interfaceCameraCallBack;
    /**
     * Screen mode from the intent: "new", "local" or "history". It is compared with equals without
     * a null check, so the extra must be present. Any other value matches no branch.
     */
    String status;
    /**
     * Report kind from the intent, matched in setEvents against four literal values to choose the
     * title, the hint and the hidden fields. It is also written to each new photo and record, and
     * it selects which stored photos are uploaded in history mode. A switch on a null String
     * throws, so this extra must be present.
     */
    String type;
    /**
     * Record being shown or edited. When the "data" extra is absent, a blank DataShipDelivery is
     * used. Its report number decides whether delete and local save stay in the local database
     * (when it is null) or go to the server.
     */
    DataShipDelivery data;
    /**
     * List the adapter is built on, so appends and removals here show up on screen after setData.
     * Camera and album picks append to it, the database load replaces it, and downloads append to
     * it.
     */
    List<DataPhoto> tempPhotoData = new ArrayList<>();
    /**
     * Stations matching the station field's text. It is rebuilt on each text change and read by
     * position when a popup item is clicked, so it must stay in step with the adapter set on the
     * popup.
     */
    List<DataLowTempCageInitStation> initStationTempList = new ArrayList<>();
    /**
     * Set only on the pre-Lollipop camera path. Request code 2 reads the captured image's location
     * back from it.
     */
    Uri imageUri = null;
    /**
     * Paths returned by the album selector under request code 4.
     */
    private ArrayList<String> mResults = new ArrayList<>();

    /**
     * Upload queue for history mode, filled by _getPhotosForShipDeliveryByType. The upload chain
     * walks it by index, so it must not change while a chain is running.
     */
    ArrayList<PhotoEntity> entitiesForShipDelivery;

    /**
     * Created lazily by startLoading and then reused, so one dialog instance is shown and hidden
     * across all calls.
     */
    DialogLoading dailogLoading;

    /**
     * Report number of the pending server delete. deleteShipDeliveryThread sets it, and
     * deleteShipDeliveryHandler reads it to remove that report's stored photos.
     */
    String reportNo;

    /**
     * Reads the extras and binds every view. In local mode it then starts loading the stored
     * photos, and finally setEvents wires the screen. data must be set before setEvents, because
     * setEvents fills the inputs from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ship_delivery);

        // getSerializableExtra yields null when the extra is missing. A blank record replaces it
        // so that later getters have an object to read.
        data = (DataShipDelivery) getIntent().getSerializableExtra("data");
        if (data == null) {
            data = new DataShipDelivery();
        }
        status = getIntent().getStringExtra("status");
        type = getIntent().getStringExtra("type");

        cameraLayout = findViewById(R.id.camera_layout);
        imgBack = findViewById(R.id.imgBack);
        txtTitle = findViewById(R.id.txtTitle);
        nameTextView = findViewById(R.id.name_textview);
        messageTextView = findViewById(R.id.message_textview);
        stationKeyTextView = findViewById(R.id.station_key_textview);
        dateTextView = findViewById(R.id.date_textview);
        stationNoTextInputLayout = findViewById(R.id.station_no_textinputlayout);
        stationNoTextInputEditText = findViewById(R.id.station_no_textinputedittext);
        deliveryNoTextInputLayout = findViewById(R.id.delivery_no_textinputlayout);
        deliveryNoTextInputEditText = findViewById(R.id.delivery_no_textinputedittext);
        contentTextInputLayout = findViewById(R.id.content_textinputlayout);
        contentTextInputEditText = findViewById(R.id.content_textinputedittext);
        remarkTextInputLayout = findViewById(R.id.remark_textinputlayout);
        remarkTextInputEditText = findViewById(R.id.remark_textinputedittext);
        buttonLayout = findViewById(R.id.button_layout);
        deleteButton = findViewById(R.id.delete_button);
        sendButton = findViewById(R.id.send_button);
        photoRecyclerView = findViewById(R.id.photo_recyclerview);

        // The database load starts before setEvents creates photoAdapter. This works because the
        // query result is posted to the main thread, so it arrives only after onCreate has
        // returned and the adapter exists.
        if (status.equals("local")) {
            _getPhotoEntities();
        }

        setEvents();
    }

    /**
     * Fills the inputs from data and attaches the listeners. It then adjusts titles and visibility
     * for type and status, builds the photo list and, in history mode, starts fetching the
     * server's photo URLs.
     */
    private void setEvents() {
        // The station TextWatcher is attached only further down, so prefilling the station here
        // does not open the match popup.
        stationNoTextInputEditText.setText(data.getStation_no());
        deliveryNoTextInputEditText.setText(data.getDelivery_no());
        contentTextInputEditText.setText(data.getContent());
        remarkTextInputEditText.setText(data.getRemark());

        // One integrator serves this screen. Its scan result comes back through onActivityResult,
        // which reads it with IntentIntegrator.parseActivityResult.
        IntentIntegrator scan = new IntentIntegrator(this);
        deliveryNoTextInputEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // getCompoundDrawables returns left, top, right and bottom in that order, so index
                // 2 is the icon at the field's end.
                final int DRAWABLE_RIGHT = 2;
                // In history mode the field is read-only, so touches are not consumed and no scan
                // starts.
                if(!status.equals("history")){
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        // Only a release within the icon's width of the field's right edge starts
                        // a scan, and returning true consumes that tap. Every other touch returns
                        // false and reaches the field as usual.
                        if (motionEvent.getRawX() >= (deliveryNoTextInputEditText.getRight() - deliveryNoTextInputEditText.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                            scan.initiateScan();
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        deliveryNoTextInputEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // On an Enter or Tab key-down, the text is trimmed and cut to its first 12
                // characters; for example, " 1234567890123 " becomes "123456789012". Returning
                // true consumes the key. Key-up events and other keys pass through.
                if ((i == KeyEvent.KEYCODE_ENTER || i == KeyEvent.KEYCODE_TAB)
                        && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    deliveryNoTextInputEditText.setText(deliveryNoTextInputEditText.getText().toString().trim().length() > 12 ? deliveryNoTextInputEditText.getText().toString().trim().substring(0, 12) : deliveryNoTextInputEditText.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });

        // Popup of matching stations, anchored under the station field. showListPopUpWindow fills
        // it on each text change.
        listPopupWindow = new ListPopupWindow(getApplicationContext(), null, R.attr.listPopupWindowStyle, R.style.myListPopupWindow);
        listPopupWindow.setAnchorView(stationNoTextInputEditText);
        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.d(TAG, "onItemClick: ");
                // setText fires onTextChanged synchronously, which runs showListPopUpWindow again
                // with the picked text, replaces initStationTempList and may reopen the popup. The
                // clear and dismiss that follow undo that, so the popup closes after a pick.
                stationNoTextInputEditText.setText(initStationTempList.get(i).toString());
                // Because the whole text is selected, the next keystroke replaces the picked
                // station instead of appending to it.
                stationNoTextInputEditText.selectAll();
                initStationTempList.clear();
                listPopupWindow.dismiss();
            }
        });

        stationNoTextInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Log.d(TAG, "onTextChanged: ");
                // Every edit, including setText calls made after this listener is attached,
                // rebuilds the match list and shows or hides the popup.
                showListPopUpWindow();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Each type sets the title and the photo instructions. "noorders" hides both the station
        // and delivery-number inputs, while "misdirected" hides only the station input. A value
        // matching no case keeps the layout's own title, message and visible fields.
        switch (type){
            case "noorders":
                stationNoTextInputLayout.setVisibility(View.GONE);
                deliveryNoTextInputLayout.setVisibility(View.GONE);
                txtTitle.setText("無單貨件");
                messageTextView.setText("請拍攝【包裹照】");
                break;
            // The case label must match the type extra exactly, spelling included.
            case "goodsfalult":
                txtTitle.setText("貨損貨件");
                messageTextView.setText("請拍攝【籠車照】、【外箱照】、【宅配單照】、【內容物照】");
                break;
            case "misdirected":
                stationNoTextInputLayout.setVisibility(View.GONE);
                txtTitle.setText("誤轉貨件");
                messageTextView.setText("請拍攝【宅配單照】");
                break;
            case "overweight":
                txtTitle.setText("超大超重貨件");
                messageTextView.setText("超大件，請拍攝【包裹+軟尺照】\n超重件，請拍攝【包裹+磅秤照】");
                break;
        }
        // Holds the parsed report_at for local and history modes. If parsing fails it stays null,
        // and the date label keeps its layout text.
        Date date = null;
        switch (status){
            // A new report shows today's date, hides the remark and the delete button, and labels
            // the send button for adding.
            case "new":
                remarkTextInputLayout.setVisibility(View.GONE);
                dateTextView.setText("日期 " + new SimpleDateFormat("yyyy/MM/dd").format(new Date()));
                deleteButton.setVisibility(View.GONE);
                sendButton.setText("新增");
                break;
            // For a stored record, report_at is parsed with the same "yyyy-MM-dd HH:mm:ss" pattern
            // the send button writes, then shown in "yyyy/MM/dd" form.
            case "local":
                remarkTextInputLayout.setVisibility(View.GONE);
                try {
                    date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(data.getReport_at());
                } catch (Exception e){
                    Log.d(TAG, "Exception: "+e.getMessage());
                }
                if(date!=null){
                    dateTextView.setText("日期 " + new SimpleDateFormat("yyyy/MM/dd").format(date));
                }
                sendButton.setText("更新");
                break;
            // History reports are read-only except for the remark: the three inputs lose
            // focusability and the delete button is hidden. The send button then adds extra data
            // to the server report.
            case "history":
                remarkTextInputLayout.setVisibility(View.VISIBLE);
                try{
                    date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(data.getReport_at());
                } catch (Exception e){
                    Log.d(TAG, "Exception: "+e.getMessage());
                }
                if(date != null){
                    dateTextView.setText("日期 " + new SimpleDateFormat("yyyy/MM/dd").format(date));
                }
                stationNoTextInputEditText.setFocusable(false);
                deliveryNoTextInputEditText.setFocusable(false);
                contentTextInputEditText.setFocusable(false);
                deleteButton.setVisibility(View.GONE);
                sendButton.setText("補充資料");
                break;
        }

        // Shows the station key from the first entry of the login's original data. Each level is
        // null-checked, and an empty list leaves the label unchanged.
        LocalSet localSet = new LocalSet(this);
        if(localSet.getDataLogin()!=null){
            if(localSet.getDataLogin().getOriginal() != null
                    && localSet.getDataLogin().getOriginal().getData()!=null
                    && localSet.getDataLogin().getOriginal().getData().size() > 0
                    && ((DataOriginalData) localSet.getDataLogin().getOriginal().getData().get(0)).getS_key()!=null){
                stationKeyTextView.setText("站所代號 " + ((DataOriginalData) localSet.getDataLogin().getOriginal().getData().get(0)).getS_key());
            }
        }

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores the tap when Utils.isFastDoubleClick reports a rapid repeat.
                if(Utils.isFastDoubleClick()) return;
                finish();
            }
        });

        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The photo limit is a static on FragmentShipDeliveryMenu. While it is null, a
                // network error is shown instead of opening the picker.
                if(FragmentShipDeliveryMenu.imgLimit == null){
                    Toast.makeText(getApplicationContext(),R.string.msg_internet_error,Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only the exact count blocks. With a limit of 5, holding 5 photos refuses the
                // dialog, while holding 4 opens it and lets the album add at most one more.
                if(tempPhotoData.size() == FragmentShipDeliveryMenu.imgLimit){
                    Toast.makeText(getApplicationContext(),"照片數量上限為"+FragmentShipDeliveryMenu.imgLimit,Toast.LENGTH_SHORT).show();
                    return;
                }
                final DialogCamera dialogCamera = new DialogCamera();
                dialogCamera.setOnCallBack(new DialogCamera.Callback() {
                    @Override
                    public void onCameraClick() {
                        // The camera callback receives a single path. Each path is resized,
                        // converted to its string form and given a unique filename before being
                        // appended.
                        getCamera(new InterfaceCameraCallBack() {
                            @Override
                            public void onCameraComplete(List<String> photoList) {
                                for (String s : photoList) {
                                    // Each new photo keeps both a bitmap for display and a string
                                    // form. The history send path later relies on having both to
                                    // tell these photos apart from downloaded ones.
                                    Bitmap bmImg = Utils.reSize(s, 2048);
                                    DataPhoto photo = new DataPhoto();
                                    photo.setBitmap(bmImg);
                                    photo.setImg(Utils.Bitmap2String(bmImg));
                                    // A timestamp plus a random UUID keeps names distinct even for
                                    // photos made in the same millisecond. The ".png" suffix is
                                    // added whatever the source format.
                                    photo.setFilename(PublicData.sdfYYYYMMDDHHMMSSSSS.format(new Date()) + UUID.randomUUID().toString() + ".png");
                                    photo.setType(type);
                                    photo.setTask("shipDelivery");
                                    tempPhotoData.add(photo);
                                }
                                photoAdapter.setData(tempPhotoData);
                            }
                        });
                    }

                    @Override
                    public void onAlbumClick() {
                        // The remaining slots become the selector's maximum; for example, with a
                        // limit of 6 and 4 photos held, imgCount is 2.
                        int imgCount = FragmentShipDeliveryMenu.imgLimit - tempPhotoData.size();
                        getAlbum(imgCount, new InterfaceCameraCallBack() {
                            @Override
                            public void onCameraComplete(List<String> photoList) {
                                for (String s : photoList) {
                                    Bitmap bmImg = Utils.reSize(s, 2048);
                                    DataPhoto photo = new DataPhoto();
                                    photo.setBitmap(bmImg);
                                    photo.setImg(Utils.Bitmap2String(bmImg));
                                    photo.setFilename(PublicData.sdfYYYYMMDDHHMMSSSSS.format(new Date()) + UUID.randomUUID().toString() + ".png");
                                    photo.setType(type);
                                    photo.setTask("shipDelivery");
                                    tempPhotoData.add(photo);
                                }
                                photoAdapter.setData(tempPhotoData);
                            }
                        });
                    }
                });
                dialogCamera.show(getSupportFragmentManager(), dialogCamera.getClass().getName());
            }
        });

        // A record with no report number exists only in the local database and is deleted there.
        // Otherwise the delete goes to the server, and deleteShipDeliveryHandler cleans up the
        // local photos.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(data.getReport_no() == null){
                    _deleteShipDeliveryEntityById(data.getId());
                } else {
                    deleteShipDeliveryThread(true,data.getReport_no());
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every mode requires at least one photo before anything is saved or sent.
                if(tempPhotoData.size()==0){
                    Toast.makeText(getApplicationContext(),"照片需至少上傳一張",Toast.LENGTH_SHORT).show();
                    return;
                }

                // Validation is skipped in history mode, where the number cannot be edited.
                if(!status.equals("history")){
                    // The delivery-number rules apply only while that input is shown, so
                    // "noorders" reports skip them.
                    if(deliveryNoTextInputLayout.getVisibility()==View.VISIBLE){
                        if(deliveryNoTextInputEditText.getText().toString().trim().equals("")){
                            Toast.makeText(getApplicationContext(),"宅配單號登打需填寫",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The length is measured on the untrimmed text. Leading or trailing spaces
                        // make this check fail even when the trimmed number has 12 characters.
                        if(deliveryNoTextInputEditText.getText().toString().length() != 12){
                            Toast.makeText(getApplicationContext(),"宅配單號登打須為12碼",Toast.LENGTH_SHORT).show();
                            return;
                        }

                        long deliveryNo;
                        long deliveryNoLastOne;
                        try {
                            // The first 11 characters and the last one are parsed separately. Any
                            // non-digit makes Long.valueOf throw, and the number is rejected.
                            deliveryNo = Long.valueOf(deliveryNoTextInputEditText.getText().toString().substring(0,11));
                            deliveryNoLastOne = Long.valueOf(deliveryNoTextInputEditText.getText().toString().substring(11,12));
                        } catch (NumberFormatException e) {
                            Toast.makeText(getApplicationContext(),"宅配單號登打不符合規則",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The last digit must equal the first 11 digits modulo 7. For
                        // "000000000103", 10 % 7 is 3 and the last digit is 3, so it passes, while
                        // "000000000104" fails.
                        if(deliveryNo%7 != deliveryNoLastOne){
                            Toast.makeText(getApplicationContext(),"宅配單號登打不符合規則",Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }

                if(status.equals("new")){
                    // The reporter name stays an empty string when the login data has no usable
                    // name.
                    String user = ""; //操作員
                    LocalSet localSet = new LocalSet(getApplicationContext());
                    if(localSet.getDataLogin().getOriginal() != null
                            && localSet.getDataLogin().getOriginal().getData()!=null
                            && localSet.getDataLogin().getOriginal().getData().size() > 0
                            && ((DataOriginalData) localSet.getDataLogin().getOriginal().getData().get(0)).getName()!=null){
                        user = ((DataOriginalData) localSet.getDataLogin().getOriginal().getData().get(0)).getName();
                    }

                    ShipDeliveryEntity entity = new ShipDeliveryEntity();
                    // Blank inputs are stored as null. The station keeps only the text before the
                    // first slash, so "X/Y" is saved as "X", while text without a slash is saved
                    // whole.
                    entity.setStation_no(stationNoTextInputEditText.getText().toString().trim().equals("") ? null:stationNoTextInputEditText.getText().toString().trim().split("/", -1)[0]);
                    entity.setDelivery_no(deliveryNoTextInputEditText.getText().toString().trim().equals("") ? null:deliveryNoTextInputEditText.getText().toString().trim());
                    entity.setContent(contentTextInputEditText.getText().toString().trim().equals("") ? null:contentTextInputEditText.getText().toString().trim());
                    entity.setRemark(remarkTextInputEditText.getText().toString().trim().equals("")? null:remarkTextInputEditText.getText().toString().trim());
                    entity.setType(type);
                    entity.setReport_by(user);
                    // Uses the same pattern that setEvents parses when the record is reopened in
                    // local mode.
                    entity.setReport_at(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                    entity.setImage_count((long)tempPhotoData.size());

                    // finish runs at once. The insert, and the photo rows that follow it, continue
                    // on background threads after the screen closes.
                    _insertShipDelivery(entity);
                    finish();

                } else if(status.equals("local")) {

                    // Local mode writes the edited fields back into data itself, with the same
                    // null and slash rules as a new report.
                    data.setStation_no(stationNoTextInputEditText.getText().toString().trim().equals("") ? null:stationNoTextInputEditText.getText().toString().trim().split("/", -1)[0]);
                    data.setDelivery_no(deliveryNoTextInputEditText.getText().toString().trim().equals("") ? null:deliveryNoTextInputEditText.getText().toString().trim());
                    data.setContent(contentTextInputEditText.getText().toString().trim().equals("") ? null:contentTextInputEditText.getText().toString().trim());
                    data.setRemark(remarkTextInputEditText.getText().toString().trim().equals("") ? null:remarkTextInputEditText.getText().toString().trim());
                    // With no report number the record is local only. Its row is updated with a
                    // new timestamp and photo count, and its photo rows are replaced by the
                    // current list.
                    if(data.getReport_no()==null){
                        data.setReport_at(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                        data.setImage_count((long)tempPhotoData.size());
                        _updateShipDeliveryEntity(data._copyToEntity());
                        // Deletes every photo row of this record id, then inserts the current list
                        // under the same id. Removed photos disappear this way and added ones are
                        // stored.
                        _deletePhotoEntityByShipDeliveryId(data.getId());
                        finish();
                    } else {
                        // With a report number, the record goes to the server with updatetime set
                        // to "N". createShipDeliveryDataHandler closes the screen only on success.
                        data.setUpdatetime("N");
                        createShipDeliveryDataThread(true, data);
                        // Replaces the photo rows keyed by this report number with the current
                        // list. This runs alongside the server call and does not wait for its
                        // result.
                        _deletePhotoEntityByErrorNo(data.getReport_no());
                    }

                } else if(status.equals("history")){
                    // History mode stores only the photos added on this screen, tagged with entity
                    // id 0, the report number and the remark, and then uploads them.
                    ArrayList<PhotoEntity> entities = new ArrayList<>();
                    for (DataPhoto i : tempPhotoData) {
                        // Downloaded photos are built with a bitmap only and no img string, so
                        // this test keeps just the camera and album photos.
                        if(i.getBitmap()!=null && i.getImg()!=null){
                            i.setEntityId((long) 0);
                            i.setError_no(data.getReport_no());
                            i.setRemark(remarkTextInputEditText.getText().toString().trim());
                            Log.d(TAG, "_insertShipDelivery: " + i.copyToEntity());
                            entities.add(i.copyToEntity());
                        }
                    }
                    // When there is no new photo, a placeholder row named "shipDeliveryRemark"
                    // carries the remark alone so that it still goes through the upload.
                    if(entities.size()==0){
                        PhotoEntity entity = new PhotoEntity();
                        entity.setEntityId((long) 0);
                        entity.setFilename("shipDeliveryRemark");
                        entity.setType(type);
                        entity.setTask("shipDelivery");
                        entity.setError_no(data.getReport_no());
                        entity.setRemark(remarkTextInputEditText.getText().toString().trim());
                        entities.add(entity);
                    }
                    _insertPhotosAndUpload(entities);

                    // The server update sends the full on-screen count, downloaded photos
                    // included, together with the report number. updateShipDeliveryHandler closes
                    // the screen when it succeeds.
                    DataShipDelivery dataShipDelivery = new DataShipDelivery();
                    dataShipDelivery.setImage_count((long)tempPhotoData.size());
                    dataShipDelivery.setReport_no(data.getReport_no());
                    updateShipDeliveryThread(true,dataShipDelivery);

                }
            }
        });

        // The adapter wraps tempPhotoData and supplies delete and full-screen preview callbacks.
        photoAdapter = new PhotoNewAdapter(this, tempPhotoData, new PhotoNewAdapter.Callback() {
            @Override
            public void onDeleteItem(final DataPhoto photo) {
                final RemindDialogFragment dialog = RemindDialogFragment.newInstance("是否要刪除照片?");
                dialog.setOnConfirmListener(new RemindDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConFirm() {
                        // An iterator lets items be removed while walking the list. Every entry
                        // equal to the chosen photo is dropped, not just the first.
                        Iterator<DataPhoto> iterator = tempPhotoData.iterator();
                        while (iterator.hasNext()) {
                            DataPhoto temp = iterator.next();
                            if (temp.equals(photo)) {
                                iterator.remove();
                            }
                        }
                        photoAdapter.setData(tempPhotoData);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show(getSupportFragmentManager(), dialog.getClass().getName());
            }

            @Override
            public void onImageClick(Bitmap bitmap) {
                // Shows the bitmap in a full-screen dialog, and tapping the image closes it.
                final Dialog dialog = new Dialog(getApplicationContext(), R.style.FullActivity);
                // The activity window's attributes are set to match the parent in width and
                // height, then applied to the dialog window.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                dialog.getWindow().setAttributes(lp);
                ImageView image = getImageView(bitmap);
                dialog.setContentView(image);
                dialog.show();
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }

            // Wraps the bitmap in a new ImageView with wrap-content size for the preview dialog.
            private ImageView getImageView(Bitmap bitmap) {
                ImageView imageView = new ImageView(getApplicationContext());
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                imageView.setLayoutParams(lp);
                imageView.setImageBitmap(bitmap);
                return imageView;
            }

        });
        // Photos scroll horizontally.
        photoRecyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL, false));
        photoRecyclerView.addItemDecoration(new MarginItemDecoration(30,1));
        photoRecyclerView.setAdapter(photoAdapter);

        // History mode requests the existing photos only after the adapter is in place, so the
        // downloads have a list to appear in.
        if(status.equals("history")){
            getPhotoUrlThread(true);
        }

    }

    /**
     * Stores the callback and launches the camera. The result comes back through onActivityResult
     * under request code 2 or 3.
     */
    public void getCamera(InterfaceCameraCallBack interfaceCameraCallBack) {
        this.interfaceCameraCallBack = interfaceCameraCallBack;
        uploadPhotoCamera();
    }

    /**
     * Opens the multi-image selector under request code 4, limited to imgCount picks. The chosen
     * paths go to the stored callback.
     */
    public void getAlbum(int imgCount, InterfaceCameraCallBack interfaceCameraCallBack) {
        this.interfaceCameraCallBack = interfaceCameraCallBack;
        Intent intent = new Intent(this, ImagesSelectorActivity.class);
        // max number of images to be selected
        intent.putExtra("selector_max_image_number", imgCount);
        // min size of image which will be shown; to filter tiny images (mainly icons)
        intent.putExtra("selector_min_image_size", 100);
        // show camera or not
        intent.putExtra("selector_show_camera", false);
        // start the selector
        startActivityForResult(intent, 4);
    }

    /**
     * On Lollipop and later, the capture is written to a fixed file shared through a FileProvider
     * under request code 3. On older versions, a MediaStore row is created first and its URI is
     * kept in imageUri for request code 2.
     */
    private void uploadPhotoCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File tmpFile = new File(Environment.getExternalStorageDirectory(), "image.jpg");
            // Deleting the earlier capture means the fixed path holds only what this capture
            // writes.
            if (tmpFile.exists()){
                tmpFile.delete();
            }
            // The authority is the package name plus ".provider". It must match the provider
            // declared for the app.
            Uri outputFileUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", tmpFile);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            startActivityForResult(cameraIntent, 3);
        } else {
            String fileName = "new-photo-name.jpg";
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, fileName);
            values.put(MediaStore.Images.Media.DESCRIPTION, "Image capture by camera");
            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(intent, 2);
        }
    }

    /**
     * Handles camera, album and scan results, and each photo branch hands its paths to the pending
     * callback and then clears it. The scan check after the switch runs for every request that did
     * not return early.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                // A cancelled capture returns before the scan check and leaves the callback
                // untouched.
                if (resultCode == RESULT_CANCELED)
                    return;
                if (imageUri == null)
                    return;
                String newFileName = imageUri.getPath();
                // These are substring tests, not suffix tests. A content URI path with no image
                // extension, such as one ending in a numeric id, is resolved to a file path
                // through Utils.getRealPathFromURI.
                if (newFileName.toLowerCase().indexOf(".jpg") < 0
                        && newFileName.toLowerCase().indexOf(".bmp") < 0
                        && newFileName.toLowerCase().indexOf(".png") < 0
                        && newFileName.toLowerCase().indexOf(".jpeg") < 0
                        && newFileName.toLowerCase().indexOf(".tif") < 0) {
                    newFileName = Utils.getRealPathFromURI(this, imageUri);
                }
                // An empty resolved path counts as an unusable file, and processing stops here.
                if (newFileName.length() <= 0) {
                    Toast.makeText(this, "檔案格式錯誤!", Toast.LENGTH_SHORT).show();
                    return;
                }
                List<String> photoList = new ArrayList<>();
                photoList.add(newFileName);

                if (this.interfaceCameraCallBack != null) {
                    this.interfaceCameraCallBack.onCameraComplete(photoList);
                    this.interfaceCameraCallBack = null;
                }
                break;
            case 3:
                if (resultCode == RESULT_CANCELED) {
                    return;
                }
                try {
                    List<String> photo = new ArrayList<>();
                    // This is the same fixed file that uploadPhotoCamera passed to the camera.
                    photo.add(Environment.getExternalStorageDirectory() + "/image.jpg");

                    if (this.interfaceCameraCallBack != null) {
                        this.interfaceCameraCallBack.onCameraComplete(photo);
                        this.interfaceCameraCallBack = null;
                    }
                } catch (Exception e) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                break;
            case 4:
                if (resultCode == RESULT_OK) {
                    // Copies the selector's path list into a new list before handing it to the
                    // callback.
                    mResults = data.getStringArrayListExtra("selector_results");
                    List<String> photos = new ArrayList<>();
                    for (String s : mResults) {
                        photos.add(s);
                    }

                    if (this.interfaceCameraCallBack != null) {
                        this.interfaceCameraCallBack.onCameraComplete(photos);
                        this.interfaceCameraCallBack = null;
                    }
                }
                break;
        }
        // IntentIntegrator.parseActivityResult returns null for request codes other than its own,
        // so camera and album results pass through here with no effect.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if(result != null) {
            if(result.getContents() == null) {
                Log.d(getClass().getSimpleName(), "Cancelled from activity");
            } else {
                Log.d(getClass().getSimpleName(), "Scanned from activity: " + result.getContents());
                // Scanned contents are cut to their first 12 characters, as the Enter handler does
                // for typed input.
                deliveryNoTextInputEditText.setText(result.getContents().length() > 12 ? result.getContents().substring(0,12) : result.getContents());
            }
        }

    }

    /**
     * Rebuilds the match list from the trimmed field text and sets it on the popup. The popup is
     * shown when there is at least one match and dismissed otherwise.
     */
    private void showListPopUpWindow() {
        initStationTempList = getStation(stationNoTextInputEditText.getText().toString().trim());
        ArrayAdapter<DataLowTempCageInitStation> adapterConType = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, initStationTempList);
        listPopupWindow.setAdapter(adapterConType);
        if (initStationTempList.size() > 0) {
            listPopupWindow.show();
        } else {
            listPopupWindow.dismiss();
        }
    }

    /**
     * Matches station, ignoring case, as a substring of each station's code or name taken from
     * MainActivity.lowTempCageInit; for example, "ab" matches a code containing "AB".
     */
    private List<DataLowTempCageInitStation> getStation(String station) {
        List<DataLowTempCageInitStation> temp = new ArrayList<>();
        // The guard checks the untrimmed field. A field holding only spaces passes it, and with
        // the trimmed empty filter every station then matches.
        if (stationNoTextInputEditText.length() == 0) return temp;
        for (DataLowTempCageInitStation i : MainActivity.lowTempCageInit.getCome_from_station()) {
            if (i.getStation_cd().toUpperCase().contains(station.toUpperCase())
                    || i.getStation_name().toUpperCase().contains(station.toUpperCase())) {
                temp.add(i);
            }
        }
        return temp;
    }

    /* ========================== http thread ===================================*/

    Handler getPhotoUrlHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the UI thread with the photo-URL result. It ends the loading dialog, shows a
            // network error for a null result, stops silently on logout and shows the server
            // message on failure. On success it starts one download per URL.
            try {
                endLoading();
                final ResultPhotoUrl result = (ResultPhotoUrl) msg.obj;
                if (result == null) {
                    Toast.makeText(getApplicationContext(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else {
                    if (result.isLogout()) {
                        return;
                    }
                    if (!result.isStatus()) {
                        Toast.makeText(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "handleMessage: " + result.getMessage());
                    } else {
                        if (result.getData() != null && result.getData().size() > 0) {
                            // The downloads start 100 ms later from a new Handler, which shows the
                            // loading dialog again. The task with the last index closes it.
                            Handler handler = new Handler();
                            final Runnable r = new Runnable() {
                                public void run() {
                                    startLoading(getResources().getString(R.string.msg_dialog_title_loading));
                                    int tempIndex = 0;
                                    for (String i : result.getData()) {
                                        // execute queues the tasks on AsyncTask's default serial
                                        // executor, so images are appended in URL order and the
                                        // task with the last index is the last to finish.
                                        new DownloadImageTask(photoAdapter, tempIndex, tempPhotoData, result.getData().size()).execute(i);
                                        tempIndex++;
                                    }
                                }
                            };
                            handler.postDelayed(r, 100);
                        }
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "handleMessage: " + e.getMessage());
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    };

    Handler uploadPhotoForShipDeliveryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                ResultBase result = (ResultBase) msg.obj;
                if (result != null) {
                    if (result.isLogout()) {
                        return;
                    }
                    if (!result.isStatus()) {
                        Log.d(TAG, "handleMessage: " + result.getMessage());
                    } else {
                        // Uploads run one at a time: the sent row is removed, then the next index
                        // starts; a failed or null result ends the chain.
                        // msg.arg1 carries the index that was just sent.
                        _deletePhotoByFileNameForShipDelivery(msg.arg1);
                    }
                }
            } catch (Exception e) {
                // The crash text joins the tag, the line number of this statement taken from a
                // fresh Throwable, and the exception message, with no separator between the last
                // two.
                addCrashLog(TAG+" "+new Throwable().getStackTrace()[0].getLineNumber()+e.getMessage());
            }
        }
    };

    Handler updateShipDeliveryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Success closes the screen after the history update. A failed result is only
                // logged and a null one does nothing, so in both cases the screen stays open.
                ResultBase result = (ResultBase) msg.obj;
                if (result != null) {
                    if (result.isLogout()) {
                        return;
                    }

                    if (!result.isStatus()) {
                        Log.d(TAG, "handleMessage: " + result.getMessage());
                    } else {
                        finish();
                    }
                }
            } catch (Exception e) {
                addCrashLog(TAG+" "+new Throwable().getStackTrace()[0].getLineNumber()+e.getMessage());
            }
        }
    };

    Handler deleteShipDeliveryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // The loading dialog started by deleteShipDeliveryThread is closed before the
                // result is checked.
                endLoading();
                ResultBase result = (ResultBase) msg.obj;
                if (result == null) {
                    Toast.makeText(getApplicationContext(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else {
                    if (result.isLogout()) {
                        return;
                    }
                    if (!result.isStatus()) {
                        Toast.makeText(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "handleMessage: " + result.getMessage());
                    } else {
                        tempPhotoData.clear(); // the report is gone: no photo is stored again
                        // deleteShipDeliveryThread stored reportNo when this delete was sent.
                        _deletePhotoEntityByErrorNo(reportNo);
                        finish();
                    }
                }
            } catch (Exception e){
                Log.e(TAG, "handleMessage: ", e);
            }
        }
    };

    Handler createShipDeliveryDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                endLoading();
                // Only the status and message of the ResultErrorNo are used, and success closes
                // the screen.
                ResultErrorNo result = (ResultErrorNo) msg.obj;
                if (result == null) {
                    Toast.makeText(getApplicationContext(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else {
                    if (result.isLogout()) {
                        return;
                    }
                    if (!result.isStatus()) {
                        Toast.makeText(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "handleMessage: " + result.getMessage());
                    } else {
                        finish();
                    }
                }
            } catch (Exception e) {
                addCrashLog(TAG+" "+new Throwable().getStackTrace()[0].getLineNumber()+e.getMessage());
            }
        }
    };

    Handler addCrashLogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // The result is not acted on, and failures here go only to logcat, so reporting a
                // crash never starts another report.
                ResultBase result = (ResultBase) msg.obj;
                if (result != null) {
                    if (result.isLogout()) {
                        return;
                    }
                    result.isStatus();
                }
            } catch (Exception e) {
                Log.e(TAG, "handleMessage: ", e);
            }
        }
    };

    /**
     * Fetches the photo URLs of data's report on a worker thread and hands the result to
     * getPhotoUrlHandler. The loading dialog is shown first when requested.
     */
    private void getPhotoUrlThread(final boolean showLoadingDialog) {
        if (showLoadingDialog)
            startLoading(getResources().getString(R.string.msg_dialog_title_loading));
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getApplicationContext());
                ResultPhotoUrl result = httpAdapter.getShipDeliveryPhotoUrl(data.getReport_no());
                Message msg = getPhotoUrlHandler.obtainMessage();
                msg.obj = result;
                getPhotoUrlHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Downloads one image per execute call and appends it, on the UI thread, to the shared photo
     * list. index and size let the task with the last index close the loading dialog.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        PhotoNewAdapter adapter;
        int index;
        int size;
        List<DataPhoto> data;

        /**
         * bitmaps is the activity's tempPhotoData, so results are appended to the same list the
         * adapter shows.
         */
        public DownloadImageTask(PhotoNewAdapter adapter, int index, List<DataPhoto> bitmaps, int size) {
            this.adapter = adapter;
            this.index = index;
            this.data = bitmaps;
            this.size = size;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            // try-with-resources closes the stream. Any failure is logged and leaves the result
            // null.
            try (InputStream in = new URL(urldisplay).openStream()) {
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return mIcon11;
        }

        /**
         * A photo is appended even when the download failed, with a null bitmap. It has no img
         * string, so the history send path never stores it.
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            DataPhoto photo = new DataPhoto();
            photo.setBitmap(result);
            data.add(photo);
            adapter.setData(data);
            // Closes the loading dialog when the task with the last index finishes; with 3 URLs,
            // that is the task with index 2.
            if (size - 1 == index) {
                endLoading();
            }
        }
    }


    /* ========================== SQLITE ===================================*/
    private void _getPhotoEntities() {
        Log.d(TAG, "Enter into _getPhotoEntities " +
                "entityId : " + data.getId());
        Log.d(TAG, "Enter into _getPhotoEntities " +
                "errorNo : " + data.getReport_no());
        // Loads the record's stored photo rows into tempPhotoData. It queries by record id when
        // there is no report number yet and by report number otherwise, matching the keys used
        // when those rows were saved.
        startLoading(getResources().getString(R.string.msg_dialog_title_login));
        if(data.getReport_no() == null){
            AppDatabase.getInstance(getApplicationContext())
                    .getPhotoDao()
                    .getPhotoEntitiesByEntityId(data.getId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<List<PhotoEntity>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(List<PhotoEntity> entities) {
                            Log.d(TAG, "Enter into _getPhotoEntities size() : " + entities.size());
                            // The list is cleared first, so the load replaces what is shown rather
                            // than duplicating it.
                            tempPhotoData.clear();
                            for (PhotoEntity i : entities) {
                                tempPhotoData.add(i.copyToData());
                            }
                            photoAdapter.setData(tempPhotoData);
                            endLoading();
                        }

                        @Override
                        public void onError(Throwable e) {
                            addCrashLog(TAG+" "+new Throwable().getStackTrace()[0].getLineNumber()+e.getMessage());
                            Log.d(TAG, "onError: " + e.getMessage());
                            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                            endLoading();
                        }
                    });
        } else {
            AppDatabase.getInstance(getApplicationContext())
                    .getPhotoDao()
                    .getPhotoEntitiesByErrorNo(data.getReport_no())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<List<PhotoEntity>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onSuccess(List<PhotoEntity> entities) {
                            Log.d(TAG, "Enter into _getPhotoEntities size() : " + entities.size());
                            tempPhotoData.clear();
                            for (PhotoEntity i : entities) {
                                tempPhotoData.add(i.copyToData());
                            }
                            photoAdapter.setData(tempPhotoData);
                            endLoading();
                        }

                        @Override
                        public void onError(Throwable e) {
                            addCrashLog(TAG+" "+new Throwable().getStackTrace()[0].getLineNumber()+e.getMessage());
                            Log.d(TAG, "onError: " + e.getMessage());
                            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                            endLoading();
                        }
                    });
        }
    }

    /**
     * Replaces the photo rows of a local record: it deletes every row with this record id, then on
     * completion inserts the current tempPhotoData under the same id. If the delete fails, nothing
     * is inserted and a toast shows the error.
     */
    public void _deletePhotoEntityByShipDeliveryId(Long id) {
        final Long entityId = id;
        Log.d(TAG, "Enter into _deletePhotoEntityByShipDeliveryId " +
                "id : " + entityId);
        // The worker thread only builds and subscribes the chain. The delete itself runs on the io
        // scheduler, and the callbacks run on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppDatabase.getInstance(getApplicationContext())
                        .getPhotoDao()
                        .deletePhotoByEntityId(entityId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CompletableObserver() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onComplete() {
                                Log.d(TAG, "onComplete: ");
                                ArrayList<PhotoEntity> entities = new ArrayList<>();
                                // Each photo in the list gets this record id. When the list has
                                // been emptied first, an empty batch is inserted and the record
                                // keeps no photo rows.
                                for (DataPhoto i : tempPhotoData) {
                                    i.setEntityId(entityId);
                                    Log.d(TAG, "_insertPhotos: " + i.toString());
                                    entities.add(i.copyToEntity());
                                }
                                _insertPhotos(entities);
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.d(TAG, "onError: " + e.getMessage());
                                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        }).start();
    }

    /**
     * Same replace pattern keyed by report number: it deletes every photo row with this error
     * number, then inserts the current tempPhotoData tagged with it.
     */
    public void _deletePhotoEntityByErrorNo(String errorNo) {
        final String finalErrorNo = errorNo;
        Log.d(TAG, "Enter into _deletePhotoEntityByErrorNo " +
                "errorNo : " + finalErrorNo);
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppDatabase.getInstance(getApplicationContext())
                        .getPhotoDao()
                        .deletePhotoByErrorNo(finalErrorNo)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CompletableObserver() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onComplete() {
                                Log.d(TAG, "onComplete: ");
                                ArrayList<PhotoEntity> entities = new ArrayList<>();
                                // Tagging each photo with the report number lets _getPhotoEntities
                                // find these rows again when the record is reopened.
                                for (DataPhoto i : tempPhotoData) {
                                    i.setError_no(finalErrorNo);
                                    Log.d(TAG, "_insertPhotos: " + i.copyToEntity());
                                    entities.add(i.copyToEntity());
                                }
                                _insertPhotos(entities);
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.d(TAG, "onError: " + e.getMessage());
                                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        }).start();
    }

    /**
     * Inserts the given rows on the io scheduler with resend_count set to 1 on each. On failure,
     * the error is logged, sent as a crash log and shown in a toast.
     */
    public void _insertPhotos(ArrayList<PhotoEntity> entities) {
        final ArrayList<PhotoEntity> entitiesNeedToUpload = entities;
        Log.d(TAG, "Enter into _insertPhotos " +
                "entities.size() : " + tempPhotoData.size());
        for (PhotoEntity i : entitiesNeedToUpload) {
            i.setResend_count(1);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppDatabase.getInstance(getApplicationContext())
                        .getPhotoDao()
                        .insertPhotoEntities(entitiesNeedToUpload)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CompletableObserver() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onComplete() {
                                Log.d(TAG, "onComplete: ");
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.d(TAG, "onError: " + e.getMessage());
                                addCrashLog(TAG+" "+new Throwable().getStackTrace()[0].getLineNumber()+e.getMessage());
                                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        }).start();
    }

    /**
     * Inserts the rows as _insertPhotos does, then on completion queries the stored ship-delivery
     * photos of the current type and starts uploading them.
     */
    public void _insertPhotosAndUpload(ArrayList<PhotoEntity> entities) {
        final ArrayList<PhotoEntity> entitiesNeedToUpload = entities;
        Log.d(TAG, "Enter into _insertPhotosAndUpload " +
                "entities.size() : " + tempPhotoData.size());
        for (PhotoEntity i : entitiesNeedToUpload) {
            i.setResend_count(1);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppDatabase.getInstance(getApplicationContext())
                        .getPhotoDao()
                        .insertPhotoEntities(entitiesNeedToUpload)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CompletableObserver() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onComplete() {
                                Log.d(TAG, "onComplete: ");
                                // The upload chain works from this query's result, not from the
                                // list just inserted.
                                _getPhotosForShipDeliveryByType(type);
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.d(TAG, "onError: " + e.getMessage());
                                addCrashLog(TAG+" "+new Throwable().getStackTrace()[0].getLineNumber()+e.getMessage());
                                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        }).start();
    }

    /**
     * Inserts a new record, then tags each photo that has a bitmap with the returned row id and
     * inserts those photos. With no photos, or on an insert error, the loading dialog is closed
     * here.
     */
    private void _insertShipDelivery(final ShipDeliveryEntity entity) {
        Log.d(TAG, "_insertShipDelivery: " + new Gson().toJson(entity));
        startLoading(getApplicationContext().getResources().getString(R.string.msg_dialog_title_loading));
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppDatabase.getInstance(getApplicationContext())
                        .getShipDeliveryDao()
                        .insertShipDeliveryEntity(entity)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<Long>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onSuccess(Long id) {
                                Log.d(TAG, "onSuccess: id : " + id);
                                // With no photos there is nothing more to insert, so the loading
                                // dialog closes here.
                                if (tempPhotoData.size() == 0) {
                                    endLoading();
                                    return;
                                }
                                ArrayList<PhotoEntity> entities = new ArrayList<>();
                                for (DataPhoto i : tempPhotoData) {
                                    // Photos without a bitmap are left out.
                                    if(i.getBitmap()!=null){
                                        // The new row id links each photo to its record;
                                        // _getPhotoEntities finds them by this id later.
                                        i.setEntityId(id);
                                        Log.d(TAG, "_insertShipDelivery: "+i.toString());
                                        entities.add(i.copyToEntity());
                                    }
                                }
                                _insertPhotos(entities);
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.d(TAG, "onError: " + e.getMessage());
                                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                                endLoading();
                            }
                        });
            }
        }).start();
    }

    /**
     * Writes the edited record row back on the io scheduler. Completion is only logged, and errors
     * are shown in a toast.
     */
    public void _updateShipDeliveryEntity(final ShipDeliveryEntity entity) {
        final ShipDeliveryEntity entityFinal = entity;
        Log.d(TAG, "Enter into _updateShipDeliveryEntity " +
                "entity : " + entity.toString());
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppDatabase.getInstance(getApplicationContext())
                        .getShipDeliveryDao()
                        .updateShipDeliveryEntity(entityFinal)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CompletableObserver() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onComplete() {
                                Log.d(TAG, "onComplete: ");
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.d(TAG, "onError: " + e.getMessage());
                                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        }).start();
    }

    /**
     * Deletes a local-only record by id and, once that succeeds, its photo rows, then closes the
     * screen. On failure the loading dialog closes and the screen stays open.
     */
    public void _deleteShipDeliveryEntityById(Long id) {
        final Long entityId = id;
        Log.d(TAG, "Enter into _deleteShipDeliveryEntityById " +
                "id : " + entityId);
        startLoading(getApplicationContext().getResources().getString(R.string.msg_dialog_title_loading));
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppDatabase.getInstance(getApplicationContext())
                        .getShipDeliveryDao()
                        .deleteShipDeliveryById(entityId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CompletableObserver() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onComplete() {
                                Log.d(TAG, "onComplete: ");
                                tempPhotoData.clear(); // the report is gone: no photo is stored again
                                // The photo cleanup is started after the record row is gone and
                                // keeps running in the background after finish.
                                _deletePhotoEntityByShipDeliveryId(entityId);
                                finish();
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.d(TAG, "onError: " + e.getMessage());
                                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                                endLoading();
                            }
                        });
            }
        }).start();
    }

    /**
     * Reads the stored ship-delivery photo rows for type into entitiesForShipDelivery and, if any
     * exist, starts the upload chain at index 0. An empty result uploads nothing, and a query
     * error is sent as a crash log.
     */
    public void _getPhotosForShipDeliveryByType(String type) {
        Log.d(TAG, "Enter into _getPhotosForShipDelivery : "+type);
        AppDatabase.getInstance(getApplicationContext())
                .getPhotoDao()
                .getPhotoEntitiesForShipDeliveryByType(type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<PhotoEntity>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(List<PhotoEntity> photoEntities) {
                        Log.d(TAG, "Enter into _getPhotosForShipDelivery size() : " + photoEntities.size());
                        // Replaces the queue, which the chain reads by index from here on.
                        entitiesForShipDelivery = (ArrayList<PhotoEntity>) photoEntities;
                        if (entitiesForShipDelivery.size() > 0) {
                            uploadPhotoForShipDeliveryThread(0);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "onError: " + e.getMessage());
                        addCrashLog(TAG+" "+new Throwable().getStackTrace()[0].getLineNumber()+e.getMessage());
                    }
                });
    }

    /**
     * Removes the row at index by its id, as the remark placeholders share one filename, then
     * continues the upload chain with the next index whether or not the delete succeeded.
     */
    private void _deletePhotoByFileNameForShipDelivery(final int index) {
        Log.d(TAG, "Enter into _deletePhotoByFileNameForShipDelivery index : "+index);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This is the next position in the queue, and the chain stops when it reaches the
                // size. With 3 rows, it uploads indexes 0, 1 and 2 and stops after deleting the
                // third.
                final int nextIndex = index + 1;
                AppDatabase.getInstance(getApplicationContext())
                        .getPhotoDao()
                        .deletePhotoById(entitiesForShipDelivery.get(index).getId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CompletableObserver() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onComplete() {
                                Log.d(TAG, "onComplete: ");
                                if (entitiesForShipDelivery.size() != nextIndex) {
                                    uploadPhotoForShipDeliveryThread(nextIndex);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.d(TAG, "onError: ");
                                // A failed delete still moves on to the next upload, so one row
                                // that cannot be deleted does not stop the rest.
                                if (entitiesForShipDelivery.size() != nextIndex) {
                                    uploadPhotoForShipDeliveryThread(nextIndex);
                                }
                            }
                        });
            }
        }).start();
    }

    /**
     * Uploads the queue entry at index on a worker thread. The result goes to
     * uploadPhotoForShipDeliveryHandler with the index in arg1, and on success that handler
     * deletes the row and continues the chain.
     */
    private void uploadPhotoForShipDeliveryThread(final int index) {
        Log.d(TAG, "Enter into uploadPhotoForShipDeliveryThread index : "+index);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getApplicationContext());
                final ResultBase result = httpAdapter.uploadPhotoForShipDelivery(entitiesForShipDelivery.get(index));

                Message msg = uploadPhotoForShipDeliveryHandler.obtainMessage();
                msg.obj = result;
                msg.arg1 = index;
                uploadPhotoForShipDeliveryHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Sends the image count and report number of a history report on a worker thread, and the
     * result reaches updateShipDeliveryHandler. No loading dialog is started here.
     */
    private void updateShipDeliveryThread(final boolean showLoadingDialog, final DataShipDelivery dataShipDelivery) {
        Log.d(TAG, "Enter into updateShipDeliveryThread");
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getApplicationContext());
                ResultBase result = httpAdapter.updateShipDelivery(dataShipDelivery);
                Message msg = updateShipDeliveryHandler.obtainMessage();
                msg.obj = result;
                updateShipDeliveryHandler.sendMessage(msg);
            }
        }).start();
    }

    private void deleteShipDeliveryThread(final boolean showLoadingDialog, String report_no) {
        // Kept in a field so the handler can clean up that report's photos after the server
        // confirms the delete.
        this.reportNo = report_no;
        Log.d(TAG, "Enter into deleteShipDeliveryThread");
        if (showLoadingDialog)
            startLoading(getResources().getString(R.string.msg_dialog_title_loading));
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getApplicationContext());
                ResultBase result = httpAdapter.deleteShipDelivery(report_no);
                Message msg = deleteShipDeliveryHandler.obtainMessage();
                msg.obj = result;
                deleteShipDeliveryHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Sends a stored record that already has a report number to the server on a worker thread,
     * showing the sending dialog when asked. createShipDeliveryDataHandler closes the dialog, and
     * closes the screen on success.
     */
    private void createShipDeliveryDataThread(final boolean showLoadingDialog, final DataShipDelivery data) {
        Log.d(TAG, "createShipDeliveryDataThread:");
        if (showLoadingDialog)
            startLoading(getResources().getString(R.string.msg_dialog_title_sending));
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getApplicationContext());
                ResultErrorNo result = httpAdapter.createShipDeliveryData(data);
                Message msg = createShipDeliveryDataHandler.obtainMessage();
                msg.obj = result;
                createShipDeliveryDataHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Sends a crash text to the server on a worker thread. addCrashLogHandler receives the result
     * and takes no further action with it.
     */
    private void addCrashLog(String log) {
        final String logFinal = log;
        Log.d(TAG, "Enter into updateShipDeliveryThread");
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getApplicationContext());
                ResultBase result = httpAdapter.addCrashLog(logFinal);
                Message msg = addCrashLogHandler.obtainMessage();
                msg.obj = result;
                addCrashLogHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Creates the loading dialog on first use and reuses it afterwards; each call shows it with
     * the given message.
     */
    public void startLoading(String msg) {
        if (dailogLoading == null) {
            dailogLoading = new DialogLoading();
        }
        dailogLoading.startLoading(this, msg);
    }

    /**
     * Does nothing when no dialog was ever created, so handlers may call it even when no loading
     * was started.
     */
    public void endLoading() {
        if (dailogLoading == null) return;
        dailogLoading.endLoading();
    }
}
