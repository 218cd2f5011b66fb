/*
 * Lets the user report a fault on a low-temperature cage record. The user picks a fault type,
 * writes a remark, and attaches cage photos and "posted words" photos, with each list capped by an
 * intent extra. The "type" extra selects the mode. "new" edits clones of
 * FragmentLowTempCageRecordDetail's static photo lists and hands them back on send. "local" loads
 * and replaces the record's photos, and updates the record, through the Room DAOs. Other values
 * lock the remark and hide send, and "history" also blocks picking a type and adding photos.
 * Camera and album picks return through onActivityResult to one stored callback, and remote images
 * in the record are downloaded with AsyncTask.
 */
package com.telneza.dlvmanager.lowTempCageHistory.record;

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
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.telneza.dlvmanager.Callback.InterfaceCameraCallBack;
import com.telneza.dlvmanager.MainActivity;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.adapter.PhotoLowTempCageRecordAdapter;
import com.telneza.dlvmanager.data.DataOriginalData;
import com.telneza.dlvmanager.data.DataPhoto;
import com.telneza.dlvmanager.data.LocalSet;
import com.telneza.dlvmanager.data.PublicData;
import com.telneza.dlvmanager.data.lowTempCageRecord.DataLowTempCageInitErrorType;
import com.telneza.dlvmanager.data.lowTempCageRecord.DataLowTempCageRecordDetail;
import com.telneza.dlvmanager.database.AppDatabase;
import com.telneza.dlvmanager.database.LowTempCageRecordEntity;
import com.telneza.dlvmanager.database.PhotoEntity;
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

public class ActivityLowTempCageReport extends AppCompatActivity {
    String TAG = getClass().getName();
    /**
     * Holds the record passed in the "data" extra, or a fresh empty record when the extra is
     * missing, so the getter calls in setEvents always have an object to read.
     */
    DataLowTempCageRecordDetail data;
    ImageView imgBack;
    TextView txtTitle,nameTextView,stationKeyTextView,dateTextView;
    TextInputEditText typeTextInputEditText,remarkTextInputEditText;
    Button cancelButton,sendButton;
    RecyclerView photoRecyclerView,textRecyclerView;
    PhotoLowTempCageRecordAdapter photoAdapter,textAdapter;
    /**
     * Working copies of the two lists shown by photoAdapter and textAdapter. An entry whose bitmap
     * is null is treated as the adapter's add slot, not a real photo, by the send check, the album
     * count and the database save.
     */
    List<DataPhoto> tempPhotoData = new ArrayList<>(), tempTextData = new ArrayList<>();
    DataPhoto dataPhoto = new DataPhoto();
    Uri imageUri = null;
    private ArrayList<String> mResults = new ArrayList<>();
    /**
     * Upper bounds for cage photos and posted-word photos. They come from the "imgLimit" and
     * "postwords" extras, defaulting to 5 and 1. Each bound is passed both to its adapter and to
     * the album selector as the maximum number of images to pick.
     */
    Integer imgLimit,postwords;
    /**
     * Mode string from the intent: "new", "local" or another value such as "history". Every
     * listener below branches on it.
     */
    String type;
    DialogLoading dailogLoading;
    private ListPopupWindow listPopupWindow;
    /**
     * One pending result handler shared by both adapters. getCamera and getAlbum overwrite it, and
     * onActivityResult clears it after one delivery, so only the most recent request receives
     * photos.
     */
    InterfaceCameraCallBack interfaceCameraCallBack;
    /**
     * Draft fault remark and fault type text for "new" mode. Because they are static, they outlive
     * this activity and prefill the fields the next time a "new" report opens. They are written
     * only by a send that passes every check.
     */
    public static String remark = "", error = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_low_temp_cage_report);

        //資料取得
        data = (DataLowTempCageRecordDetail) getIntent().getSerializableExtra("data");
        if (data == null) data = new DataLowTempCageRecordDetail();
        // A missing extra gives 5 cage photos and 1 posted-word photo as limits.
        imgLimit = getIntent().getIntExtra("imgLimit", 5);
        postwords = getIntent().getIntExtra("postwords", 1);
        type = getIntent().getStringExtra("type");

        //初始化元件
        imgBack = findViewById(R.id.imgBack);
        txtTitle = findViewById(R.id.txtTitle);
        nameTextView = findViewById(R.id.name_textview);
        stationKeyTextView = findViewById(R.id.station_key_textview);
        dateTextView = findViewById(R.id.date_textview);
        typeTextInputEditText = findViewById(R.id.type_textinputedittext);
        remarkTextInputEditText = findViewById(R.id.remark_textinputedittext);
        cancelButton = findViewById(R.id.cancel_button);
        sendButton = findViewById(R.id.send_button);
        photoRecyclerView = findViewById(R.id.photo_recyclerview);
        textRecyclerView = findViewById(R.id.text_recyclerview);

        // In "new" mode each DataPhoto is cloned into the working lists. Adding or deleting here
        // leaves the fragment's lists untouched until send assigns the copies back, and leaving by
        // back or cancel simply drops them. If a clone fails, its message is toasted and the lists
        // keep whatever was copied before the failure.
        if (type.equals("new")) {
            try {
                tempPhotoData = new ArrayList<>(FragmentLowTempCageRecordDetail.photoData.size());
                for (DataPhoto i : FragmentLowTempCageRecordDetail.photoData)
                    tempPhotoData.add((DataPhoto) i.clone());
                tempTextData = new ArrayList<>(FragmentLowTempCageRecordDetail.textData.size());
                for (DataPhoto i : FragmentLowTempCageRecordDetail.textData)
                    tempTextData.add((DataPhoto) i.clone());
            } catch (Exception e) {
                Toast.makeText(this,e.getMessage(),Toast.LENGTH_SHORT).show();
            }
        }

        // Both database results are delivered on the main thread only after onCreate returns, so
        // the adapters built in setEvents already exist. The stored remark then replaces the one
        // setEvents copies from data.
        if (type.equals("local")) {
            _getPhotoEntities();
            _getRemarkById();
        }

        setEvents();
    }

    /**
     * 設定事件
     */
    private void setEvents() {

        // New reports restore the draft remark and fault type text that the last successful "new"
        // send left in the static fields.
        if (type.equals("new")) {
            remarkTextInputEditText.setText(remark);
            typeTextInputEditText.setText(error);
        } else if (type.equals("local")) {
            remarkTextInputEditText.setText(data.getRemark());
            String error_cd = data.getError_cd() == null ? "" : data.getError_cd(),
                    error_descp = data.getError_descp() == null ? "" : data.getError_descp();
            // The fault type shows as "code/description", or stays empty when both parts are null
            // or empty. For example, code "E1" with description "dent" gives "E1/dent", and a
            // description alone gives "/dent". Send splits this text back on "/".
            String error = error_cd.equals("") && error_descp.equals("") ? "" : error_cd + "/" + error_descp;
            typeTextInputEditText.setText(error);
        } else {
            remarkTextInputEditText.setText(data.getRemark());
            remarkTextInputEditText.setFocusable(false);
            String error_cd = data.getError_cd() == null ? "" : data.getError_cd(),
                    error_descp = data.getError_descp() == null ? "" : data.getError_descp();
            String error = error_cd.equals("") && error_descp.equals("") ? "" : error_cd + "/" + error_descp;
            typeTextInputEditText.setText(error);
            sendButton.setVisibility(View.GONE);
        }

        LocalSet localSet = new LocalSet(this);
        // The station key label is set only when every link of the login data chain is present and
        // the first original entry has an s_key. Otherwise the view keeps the text from its
        // layout.
        if (localSet.getDataLogin() != null && localSet.getDataLogin().getOriginal() != null
                && localSet.getDataLogin().getOriginal().getData() != null
                && localSet.getDataLogin().getOriginal().getData().size() > 0
                && ((DataOriginalData) localSet.getDataLogin().getOriginal().getData().get(0)).getS_key() != null)
            stationKeyTextView.setText("站所代號 " + ((DataOriginalData) localSet.getDataLogin().getOriginal().getData().get(0)).getS_key());

        // Shows today's date, not a date taken from the record.
        dateTextView.setText("日期 " + new SimpleDateFormat("yyyy/MM/dd").format(new Date()));

        // The popup lists MainActivity.lowTempCageInit's error entries. Choosing one writes that
        // item's toString() into the fault type field and closes the popup.
        ArrayAdapter<DataLowTempCageInitErrorType> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, MainActivity.lowTempCageInit.getError_data());
        listPopupWindow = new ListPopupWindow(this, null, R.attr.listPopupWindowStyle, R.style.myListPopupWindow);
        listPopupWindow.setAdapter(adapter);
        listPopupWindow.setAnchorView(typeTextInputEditText);
        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                typeTextInputEditText.setText(adapterView.getAdapter().getItem(i).toString());
                listPopupWindow.dismiss();
            }
        });

        typeTextInputEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // History records cannot change the fault type.
                if (type.equals("history")) return;
                listPopupWindow.show();
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastDoubleClick()) return;
                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastDoubleClick()) return;
                finish();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Real photos are counted by subtracting entries with a null bitmap. For example,
                // two photos plus the add slot give 3 - 1 = 2. The checks then run in order: fault
                // type, remark, at least one cage photo, at least one posted-word photo. The first
                // failing check shows a toast and keeps the screen open.
                int photoSize = tempPhotoData.size(), textSize = tempTextData.size();
                for (DataPhoto i : tempPhotoData)
                    if (i.getBitmap() == null) photoSize--;
                for (DataPhoto i : tempTextData)
                    if (i.getBitmap() == null) textSize--;
                if (Utils.isFastDoubleClick()) return;
                if (typeTextInputEditText.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), "異常回報類型需選擇", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (remarkTextInputEditText.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), "異常回報備註需填寫", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (photoSize == 0) {
                    Toast.makeText(getApplicationContext(), "籠車異常處照片至少需上傳1張", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (textSize == 0) {
                    Toast.makeText(getApplicationContext(), "張貼字樣照片需上傳1張", Toast.LENGTH_SHORT).show();
                    return;
                }

                // New mode only stores the draft and hands the working lists back to the
                // fragment's static fields. Nothing is written to the database here.
                if (type.equals("new")) {
                    remark = remarkTextInputEditText.getText().toString().trim();
                    error = typeTextInputEditText.getText().toString().trim();
                    FragmentLowTempCageRecordDetail.photoData = tempPhotoData;
                    FragmentLowTempCageRecordDetail.textData = tempTextData;
                } else if (type.equals("local")) {
                    // Local mode replaces the stored photos: the delete runs first, and its
                    // completion inserts the current real photos. These database calls run
                    // asynchronously, so finish() below does not wait for them.
                    _deletePhotoEntityByLowTempCageRecordId(data.getId());
                    data.setRemark(remarkTextInputEditText.getText().toString().trim());
                    if (!typeTextInputEditText.getText().toString().trim().equals("")) {
                        // The -1 limit keeps trailing empty parts, so "E1/" splits into "E1" and
                        // "" and both code and description get a value.
                        String[] error = typeTextInputEditText.getText().toString().trim().split("/", -1);
                        data.setError_cd(error[0]);
                        data.setError_descp(error[1]);
                    }
                    // The checks above ensure at least one photo will be stored, so the record is
                    // marked before it is copied.
                    data.setHas_error(1);
                    // The entity is copied from data at this point, after the remark, error and
                    // has_error fields are set.
                    _updateLowTempCageRecordEntity(data._copyToEntity());
                    // Raises the fragment's static refresh flag after the local record has been
                    // queued for update.
                    FragmentLowTempCageRecordDetail.reportBackRefresh = true;
                }

                finish();
            }
        });

        // Cage photo list. Its callbacks handle delete, full-screen view and adding from camera or
        // album, and they mutate tempPhotoData before handing it back to the adapter.
        photoAdapter = new PhotoLowTempCageRecordAdapter(this, tempPhotoData, imgLimit, new PhotoLowTempCageRecordAdapter.Callback() {
            @Override
            public void onDeleteItem(DataPhoto photo) {
                // Deleting is offered only in "new" and "local" modes, and only after the user
                // confirms. Every entry equal to the tapped photo is removed through the iterator,
                // since removing inside a for-each over the same list would throw
                // ConcurrentModificationException.
                if (type.equals("local") || type.equals("new")) {
                    RemindDialogFragment dialog = RemindDialogFragment.newInstance("是否要刪除照片?");
                    dialog.setOnConfirmListener(new RemindDialogFragment.OnConfirmListener() {
                        @Override
                        public void onConFirm() {
                            Iterator<DataPhoto> iterator = tempPhotoData.iterator();
                            while (iterator.hasNext()) {
                                DataPhoto temp = iterator.next();
                                if (temp.equals(photo)) iterator.remove();
                            }
                            photoAdapter.setData(tempPhotoData);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.show(getSupportFragmentManager(), dialog.getClass().getName());
                }
            }

            @Override
            public void onImageClick(Bitmap bitmap) {
                // Shows the tapped bitmap in a full-screen dialog. The activity window's
                // attributes are set to MATCH_PARENT and applied to the dialog window, and tapping
                // the image dismisses it.
                final Dialog dialog = new Dialog(getApplicationContext(), R.style.FullActivity);
                WindowManager.LayoutParams lp = getWindow().getAttributes();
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

            // Builds a plain wrap-content ImageView for the full-screen preview.
            private ImageView getImageView(Bitmap bitmap) {
                ImageView imageView = new ImageView(getApplicationContext());
                imageView.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT));
                imageView.setImageBitmap(bitmap);
                return imageView;
            }

            @Override
            public void onAddImage() {
                // History records cannot gain photos. Other modes open the camera-or-album
                // chooser.
                if (type.equals("history")) return;
                DialogCamera dialogCamera = new DialogCamera();
                dialogCamera.setOnCallBack(new DialogCamera.Callback() {
                    @Override
                    public void onCameraClick() {
                        getCamera(new InterfaceCameraCallBack() {
                            @Override
                            public void onCameraComplete(List<String> photoList) {
                                // The last entry is dropped before new photos are appended. This
                                // relies on the add slot sitting at the end of the list, and
                                // setData then receives the list without it.
                                tempPhotoData.remove(tempPhotoData.size() - 1);
                                for (String s : photoList) {
                                    // Each picked file is resized with Utils.reSize at 2048 and
                                    // encoded with Utils.Bitmap2String into the img field. It is
                                    // named with a timestamp plus a random UUID so that names from
                                    // the same moment differ. user_type "history" marks a cage
                                    // photo, because _getPhotoEntities sends every type other than
                                    // "postwords" to the cage list.
                                    Bitmap bmImg = Utils.reSize(s, 2048);
                                    DataPhoto photo = new DataPhoto();
                                    photo.setBitmap(bmImg);
                                    photo.setImg(Utils.Bitmap2String(bmImg));
                                    photo.setFilename(PublicData.sdfYYYYMMDDHHMMSSSSS.format(new Date()) + UUID.randomUUID().toString() + ".png");
                                    photo.setTask("lowTempCage");
                                    photo.setUser_type("history");
                                    tempPhotoData.add(photo);
                                }
                                photoAdapter.setData(tempPhotoData);
                            }
                        });
                    }

                    @Override
                    public void onAlbumClick() {
                        // The album may return only as many images as there are free places:
                        // imgLimit minus the real photos. With imgLimit 5 and a list of three
                        // photos plus the add slot, size 4 drops to 3, so imgCount is 2.
                        boolean addIconExisted = false;
                        for (DataPhoto i : tempPhotoData)
                            if (i.getBitmap() == null) addIconExisted = true;
                        int size = tempPhotoData.size();
                        if (addIconExisted) size--;
                        final int imgCount = imgLimit - size;
                        getAlbum(imgCount, new InterfaceCameraCallBack() {
                            @Override
                            public void onCameraComplete(List<String> photoList) {
                                tempPhotoData.remove(tempPhotoData.size() - 1);
                                for (String s : photoList) {
                                    Bitmap bmImg = Utils.reSize(s, 2048);
                                    DataPhoto photo = new DataPhoto();
                                    photo.setBitmap(bmImg);
                                    photo.setImg(Utils.Bitmap2String(bmImg));
                                    photo.setFilename(PublicData.sdfYYYYMMDDHHMMSSSSS.format(new Date()) + UUID.randomUUID().toString() + ".png");
                                    photo.setTask("lowTempCage");
                                    photo.setUser_type("history");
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

        // The horizontal layout and margin decoration apply to the cage photo row.
        photoRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        photoRecyclerView.addItemDecoration(new MarginItemDecoration(30, 1));
        photoRecyclerView.setAdapter(photoAdapter);

        // Cage images listed in the record's imgurl are fetched by a main-thread Handler 100 ms
        // after setup. Each task gets its index and the total, so the task holding the last index
        // can close the loading dialog. execute() uses AsyncTask's default serial executor, so the
        // tasks run one after another in index order.
        if (data.getImgurl() != null && data.getImgurl().size() > 0) {
            Handler handler = new Handler();
            final Runnable r = new Runnable() {
                public void run() {
                    startLoading(getResources().getString(R.string.msg_dialog_title_loading));
                    int tempIndex = 0;
                    for (String i : data.getImgurl()) {
                        new DownloadImageTask(photoAdapter,tempIndex,tempPhotoData, data.getImgurl().size()).execute(i);
                        tempIndex++;
                    }
                }
            };
            handler.postDelayed(r, 100);
        }

        // Posted-word photo list, capped by postwords. It works like the cage list above, but on
        // tempTextData with user_type "postwords".
        textAdapter = new PhotoLowTempCageRecordAdapter(this, tempTextData, postwords, new PhotoLowTempCageRecordAdapter.Callback() {
            @Override
            public void onDeleteItem(DataPhoto photo) {
                // Same confirmed delete as the cage list, limited to "new" and "local" modes.
                if (type.equals("local") || type.equals("new")) {
                    RemindDialogFragment dialog = RemindDialogFragment.newInstance("是否要刪除照片?");
                    dialog.setOnConfirmListener(new RemindDialogFragment.OnConfirmListener() {
                        @Override
                        public void onConFirm() {
                            Iterator<DataPhoto> iterator = tempTextData.iterator();
                            while (iterator.hasNext()) {
                                DataPhoto temp = iterator.next();
                                if (temp.equals(photo)) iterator.remove();
                            }
                            textAdapter.setData(tempTextData);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.show(getSupportFragmentManager(), dialog.getClass().getName());
                }
            }

            @Override
            public void onImageClick(Bitmap bitmap) {
                // Same full-screen preview as the cage list, dismissed by tapping the image.
                final Dialog dialog = new Dialog(getApplicationContext(), R.style.FullActivity);
                WindowManager.LayoutParams lp = getWindow().getAttributes();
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
                ImageView imageView = new ImageView(getApplicationContext());
                imageView.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT));
                imageView.setImageBitmap(bitmap);
                return imageView;
            }

            @Override
            public void onAddImage() {
                // History records cannot gain posted-word photos either.
                if (type.equals("history")) return;
                DialogCamera dialogCamera = new DialogCamera();
                dialogCamera.setOnCallBack(new DialogCamera.Callback() {
                    @Override
                    public void onCameraClick() {
                        getCamera(new InterfaceCameraCallBack() {
                            @Override
                            public void onCameraComplete(List<String> photoList) {
                                // Drops the trailing add slot before appending, as in the cage
                                // list.
                                tempTextData.remove(tempTextData.size() - 1);
                                for (String s : photoList) {
                                    Log.d(TAG, "onCameraComplete: " + s);
                                    Bitmap bmImg = Utils.reSize(s, 2048);
                                    DataPhoto photo = new DataPhoto();
                                    photo.setBitmap(bmImg);
                                    photo.setImg(Utils.Bitmap2String(bmImg));
                                    photo.setFilename(PublicData.sdfYYYYMMDDHHMMSSSSS.format(new Date()) + UUID.randomUUID().toString() + ".png");
                                    photo.setTask("lowTempCage");
                                    // "postwords" is the value _getPhotoEntities checks to route a
                                    // stored row back into tempTextData.
                                    photo.setUser_type("postwords");
                                    tempTextData.add(photo);
                                }
                                textAdapter.setData(tempTextData);
                            }
                        });
                    }

                    @Override
                    public void onAlbumClick() {
                        boolean addIconExisted = false;
                        for (DataPhoto i : tempTextData)
                            if (i.getBitmap() == null) addIconExisted = true;
                        int size = tempTextData.size();
                        if (addIconExisted) size--;
                        // With the default postwords of 1 and only the add slot present, size
                        // drops from 1 to 0, so one image may be picked. Once one real photo
                        // exists, imgCount is 0.
                        final int imgCount = postwords - size;
                        getAlbum(imgCount, new InterfaceCameraCallBack() {
                            @Override
                            public void onCameraComplete(List<String> photoList) {
                                tempTextData.remove(tempTextData.size() - 1);
                                for (String s : photoList) {
                                    Log.d(TAG, "onCameraComplete: " + s);
                                    Bitmap bmImg = Utils.reSize(s, 2048);
                                    DataPhoto photo = new DataPhoto();
                                    photo.setBitmap(bmImg);
                                    photo.setImg(Utils.Bitmap2String(bmImg));
                                    photo.setFilename(PublicData.sdfYYYYMMDDHHMMSSSSS.format(new Date()) + UUID.randomUUID().toString() + ".png");
                                    photo.setTask("lowTempCage");
                                    photo.setUser_type("postwords");
                                    tempTextData.add(photo);
                                }
                                textAdapter.setData(tempTextData);
                            }
                        });
                    }
                });
                dialogCamera.show(getSupportFragmentManager(), dialogCamera.getClass().getName());
            }
        });

        textRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        textRecyclerView.addItemDecoration(new MarginItemDecoration(30, 1));
        textRecyclerView.setAdapter(textAdapter);

        // Posted-word images from the record's postimgurl are fetched the same way and appended to
        // tempTextData.
        if (data.getPostimgurl() != null && data.getPostimgurl().size() > 0) {
            Handler handler = new Handler();
            final Runnable r = new Runnable() {
                public void run() {
                    startLoading(getResources().getString(R.string.msg_dialog_title_loading));
                    int tempIndex = 0;
                    for (String i : data.getPostimgurl()) {
                        new DownloadImageTask(textAdapter,tempIndex,tempTextData, data.getPostimgurl().size()).execute(i);
                        tempIndex++;
                    }
                }
            };
            handler.postDelayed(r, 100);
        }

        // A hint dialog opens every time the screen is set up, and its confirm action does nothing
        // further.
        HintDialogFragment dialog = HintDialogFragment.newInstance();
        dialog.setOnConfirmListener(new HintDialogFragment.OnConfirmListener() {
            @Override
            public void onConFirm() {
            }
        });
        dialog.show(getSupportFragmentManager(), dialog.getClass().getName());
    }

    /**
     * 訪問Camera
     *
     * @param interfaceCameraCallBack 回傳監聽
     */
    public void getCamera(InterfaceCameraCallBack interfaceCameraCallBack) {
        // Stores the handler that onActivityResult will call, then launches the camera intent.
        this.interfaceCameraCallBack = interfaceCameraCallBack;
        uploadPhotoCamera();
    }

    /**
     * 訪問Album
     *
     * @param imgCount                選擇張數
     * @param interfaceCameraCallBack 回傳監聽
     */
    public void getAlbum(int imgCount, InterfaceCameraCallBack interfaceCameraCallBack) {
        // Opens ImagesSelectorActivity with imgCount as the maximum, a minimum image size of 100
        // and its camera button hidden. The picked paths come back in onActivityResult as request
        // 4.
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

    private void uploadPhotoCamera() {
        // From API 21 the camera writes to image.jpg at the external storage root, shared through
        // this app's FileProvider authority (package name plus ".provider"). The old file is
        // deleted first so an earlier picture is not returned. Request 3 later reads that same
        // fixed path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File tmpFile = new File(Environment.getExternalStorageDirectory(), "image.jpg");
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
            Uri outputFileUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", tmpFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            startActivityForResult(intent, 3);
        } else {
            // Older devices get a new MediaStore row, whose Uri is kept in imageUri so that
            // request 2 can find the captured picture.
            ContentValues values = new ContentValues();
            String fileName = "new-photo-name.jpg";
            values.put(MediaStore.Images.Media.TITLE, fileName);
            values.put(MediaStore.Images.Media.DESCRIPTION, "Image capture by camera");
            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(intent, 2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 2 is the older camera path, 3 is the FileProvider camera and 4 is the
        // album selector. Each delivers a list of file paths to interfaceCameraCallBack once and
        // then clears it.
        switch (requestCode) {
            case 2:
                // A result code of 0 is RESULT_CANCELED, so the handler stays set and nothing is
                // added.
                if (resultCode == 0) return;
                String targetName = "";
                if (imageUri == null) return;
                targetName = imageUri.getPath();
                // When the Uri path contains none of the listed image extensions, it is resolved
                // through Utils.getRealPathFromURI. An empty path after that shows a file format
                // error instead of calling the handler.
                if (targetName.toLowerCase().indexOf(".jpg") < 0 && targetName.toLowerCase().indexOf(".bmp") < 0
                        && targetName.toLowerCase().indexOf(".png") < 0 && targetName.toLowerCase().indexOf(".jpeg") < 0
                        && targetName.toLowerCase().indexOf(".tif") < 0)
                    targetName = Utils.getRealPathFromURI(this, imageUri);
                if (targetName.length() > 0) {
                    List<String> photoList = new ArrayList<String>();
                    photoList.add(targetName);
                    if (interfaceCameraCallBack != null) {
                        interfaceCameraCallBack.onCameraComplete(photoList);
                        interfaceCameraCallBack = null;
                    }
                } else Toast.makeText(this, "檔案格式錯誤!", Toast.LENGTH_SHORT).show();
                break;
            case 3:
                if (resultCode == 0) return;
                try {
                    List<String> photoList = new ArrayList<String>();
                    // The same fixed file that uploadPhotoCamera handed to the camera app.
                    photoList.add(Environment.getExternalStorageDirectory() + "/image.jpg");
                    if (interfaceCameraCallBack != null) {
                        interfaceCameraCallBack.onCameraComplete(photoList);
                        interfaceCameraCallBack = null;
                    }
                } catch (Exception e) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                break;
            case 4:
                // Only a successful pick delivers paths. A cancelled album leaves the handler set
                // until the next getCamera or getAlbum call replaces it.
                if (resultCode == RESULT_OK) {
                    // Successful
                    mResults = data.getStringArrayListExtra("selector_results");
                    List<String> photoList = new ArrayList<String>();
                    for (String s : mResults) {
                        photoList.add(s);
                    }
                    if (interfaceCameraCallBack != null) {
                        interfaceCameraCallBack.onCameraComplete(photoList);
                        interfaceCameraCallBack = null;
                    }
                }
                break;
        }
    }

    /**
     * Loads every photo row for this record id and rebuilds both working lists. Rows with
     * user_type "postwords" go to the posted-word list and all others to the cage list, then both
     * adapters refresh. The loading dialog closes on success and on error.
     */
    private void _getPhotoEntities() {
        Log.d(TAG, "Enter into _getPhotoEntities lowTempCageEntityId : " + data.getId());

        startLoading(getResources().getString(R.string.msg_dialog_title_login));
        AppDatabase.getInstance(getApplicationContext()).getPhotoDao().getPhotoEntitiesByLowTempCageId(data.getId())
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
                        tempTextData.clear();
                        for (PhotoEntity i : entities) {
                            if (i.getUser_type().equals("postwords")) tempTextData.add(i.copyToData());
                            else tempPhotoData.add(i.copyToData());
                        }
                        photoAdapter.setData(tempPhotoData);
                        textAdapter.setData(tempTextData);
                        endLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "onError: " + e.getMessage());
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        endLoading();
                    }
                });
    }

    /**
     * 給Id 建置LowTempCage 下的所有photo
     */
    public void _deletePhotoEntityByLowTempCageRecordId(final Long id) {
        // Deletes all photo rows of the record, and once the delete completes, inserts the current
        // working photos linked to the same id, so the stored set is replaced. Entries with a null
        // bitmap are skipped, and a delete error is only toasted, with no insert.
        Log.d(TAG, "Enter into _deletePhotoEntityByLowTempCageRecordId id : " + id);

        new Thread(new Runnable() {
            @Override
            public void run() {
                AppDatabase.getInstance(getApplicationContext()).getPhotoDao().deletePhotoByLowTempCageId(id)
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
                                for (DataPhoto i : tempPhotoData) {
                                    Log.d(TAG, "_insertPhotos tempPhotoData: " + i.toString());
                                    if (i.getBitmap() != null) {
                                        PhotoEntity entity = i.copyToEntity();
                                        entity.setLowTempCageRecordEntityId(id);
                                        entities.add(entity);
                                    }
                                }
                                for (DataPhoto i : tempTextData) {
                                    Log.d(TAG, "_insertPhotos tempTextData: " + i.toString());
                                    if (i.getBitmap() != null) {
                                        PhotoEntity entity = i.copyToEntity();
                                        entity.setLowTempCageRecordEntityId(id);
                                        entities.add(entity);
                                    }
                                }
                                // No insert is made when no real photo is left. The has_error flag
                                // is also set here once photos are queued for insert.
                                if (entities.size() > 0) {
                                    _insertPhotos(entities);
                                    data.setHas_error(1);
                                }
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
     * 批次新增Photos
     */
    public void _insertPhotos(final ArrayList<PhotoEntity> entities) {
        // Writes the given rows in one DAO call on the io scheduler. An error shows as a toast,
        // while success is only logged.
        Log.d(TAG, "Enter into _insertPhotos entities.size() : " + tempPhotoData.size());

        new Thread(new Runnable() {
            @Override
            public void run() {
                AppDatabase.getInstance(getApplicationContext()).getPhotoDao().insertPhotoEntities(entities)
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
     * 依據id 更新lowTempCageRecordEntity
     */
    public void _updateLowTempCageRecordEntity(final LowTempCageRecordEntity entity) {
        // Saves the given entity through the record DAO's update call. The caller builds the
        // entity from data after setting remark, error and has_error.
        Log.d(TAG, "Enter into _updateLowTempCageRecordEntity entity : " + entity.toString());

        new Thread(new Runnable() {
            @Override
            public void run() {
                AppDatabase.getInstance(getApplicationContext()).getLowTempCageRecordDao().updateLowTempCageRecordEntity(entity)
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
     * Reads only the remark stored for this record and puts it in the remark field. A failure is
     * only logged, leaving the text setEvents copied from data.
     */
    private void _getRemarkById() {
        Log.d(TAG, "_insertLowTempCageRecord: id : " + data.getId());

        new Thread(new Runnable() {
            @Override
            public void run() {
                AppDatabase.getInstance(getApplicationContext()).getLowTempCageRecordDao()
                        .getRemarkById(data.getId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<String>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onSuccess(String remark) {
                                Log.d(TAG, "onSuccess: remark : " + remark);
                                remarkTextInputEditText.setText(remark);
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.d(TAG, "onError: " + e.getMessage());
                            }
                        });
            }
        }).start();
    }

    /**
     * One DialogLoading is created lazily and reused, so the local load and both download batches
     * share it. endLoading does nothing if no dialog was ever created.
     */
    public void startLoading(String msg) {
        if (dailogLoading == null) dailogLoading = new DialogLoading();
        dailogLoading.startLoading(this, msg);
    }

    public void endLoading() {
        if (dailogLoading == null) return;
        dailogLoading.endLoading();
    }

    /**
     * Fetches one image URL off the main thread and appends the result to the given list on the
     * main thread.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        PhotoLowTempCageRecordAdapter adapter;
        int index;
        List<DataPhoto> data;
        int size;

        /**
         * index and size serve only to recognise the last task of a batch. bitmaps is the working
         * list that receives the image.
         */
        public DownloadImageTask(PhotoLowTempCageRecordAdapter adapter, int index,List<DataPhoto> bitmaps, int size) {
            this.adapter = adapter;
            this.index = index;
            this.data = bitmaps;
            this.size = size;
        }

        /**
         * A failed download or decode is logged and yields null rather than throwing.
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
         * The photo is appended at the end, not placed at index, even when the bitmap is null. A
         * null entry then counts like the add slot in the send check. For three URLs, the task
         * with index 2 closes the loading dialog.
         */
        protected void onPostExecute(Bitmap result) {
            DataPhoto photo = new DataPhoto();
            photo.setBitmap(result);
            data.add(photo);
            adapter.setData(data);
            if (size - 1 == index) endLoading();
        }
    }
}
