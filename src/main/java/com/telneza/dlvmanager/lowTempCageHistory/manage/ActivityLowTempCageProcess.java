/*
 * Shows one low-temperature cage record so a manager can write a handling remark, attach photos
 * and mark the record finished. The record and a status string come from the launching Intent, and
 * labels are filled from the record and from the stored login. Server calls run on plain threads
 * and post their results to Handlers on the main thread: first the photo limit, then, on send, the
 * update with status FINISHED. After a successful update, photos that carry encoded image data are
 * saved to the local database, read back and uploaded one index at a time. Each photo is deleted
 * from the database after its upload succeeds, and only then is the next index uploaded. Images
 * already attached to the record are downloaded by URL into the same list the photo adapter shows.
 */
package com.telneza.dlvmanager.lowTempCageHistory.manage;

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
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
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
import com.telneza.dlvmanager.data.imgLimit.ResultImgLimit;
import com.telneza.dlvmanager.data.lowTempCageRecord.DataLowTempCageRecordDetail;
import com.telneza.dlvmanager.database.AppDatabase;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class ActivityLowTempCageProcess extends AppCompatActivity {
    /**
     * Built from the runtime class name; every Log call in this activity uses it as the tag.
     */
    String TAG = getClass().getName();

    /**
     * Record passed in the "data" extra. Its error_no and id are copied onto each new photo, and
     * its remark, process name, time and image URLs fill the screen.
     */
    DataLowTempCageRecordDetail data;
    /**
     * Read from the "status" extra. "finished" hides the buttons and blocks the camera; only
     * "unfinished" allows photo deletion. The listeners call equals on it directly, so the caller
     * must set it.
     */
    String status;

    ImageView imgBack; //回上一頁
    TextView txtTitle; //標題

    DialogLoading dailogLoading;
    ConstraintLayout cameraLayout;
    TextView nameTextView;
    TextView stationKeyTextView;
    TextView userTextView;
    TextView dateTimeTextView;
    TextInputEditText remarkTextInputEditText;
    LinearLayout buttonLayout;
    PhotoNewAdapter photoAdapter;
    RecyclerView photoRecyclerView;
    Button cancelButton;
    Button sendButton;
    /**
     * Single list that the adapter displays. Camera, album, delete and download paths all change
     * it and then call setData. Entries made here carry base64 image data; downloaded entries
     * carry only a bitmap.
     */
    List<DataPhoto> photoData = new ArrayList<>();
    /**
     * Snapshot read from the database that drives the upload chain; every upload and delete step
     * picks its entity by index from this list.
     */
    ArrayList<PhotoEntity> entitiesForLowTempCage;
    /**
     * Stays null until getImgLimitHandler stores the server value. While it is null, tapping the
     * camera area only refetches the limit.
     */
    Integer imgLimit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_low_temp_cage_process);

        data = (DataLowTempCageRecordDetail) getIntent().getSerializableExtra("data");
        status = getIntent().getStringExtra("status");
        // Falls back to an empty record so the getters in setEvents run on an object instead of on
        // null.
        if(data == null){
            data = new DataLowTempCageRecordDetail();
        }

        cameraLayout = (ConstraintLayout) findViewById(R.id.camera_layout);
        imgBack = findViewById(R.id.imgBack);
        txtTitle = findViewById(R.id.txtTitle);
        nameTextView = (TextView) findViewById(R.id.name_textview);
        stationKeyTextView = (TextView) findViewById(R.id.station_key_textview);
        userTextView  = (TextView) findViewById(R.id.user_textview);
        dateTimeTextView = (TextView) findViewById(R.id.datetime_textview);
        remarkTextInputEditText = (TextInputEditText) findViewById(R.id.remark_textinputedittext);
        buttonLayout = (LinearLayout) findViewById(R.id.button_layout);
        cancelButton = (Button) findViewById(R.id.cancel_button);
        sendButton = (Button) findViewById(R.id.send_button);
        photoRecyclerView = (RecyclerView) findViewById(R.id.photo_recyclerview);

        // setEvents creates photoAdapter, so it must run before any camera result or download
        // tries to update the adapter.
        setEvents();
        // Shows the loading dialog; getImgLimitHandler closes it when the reply arrives.
        getImgLimit(true);
    }

    private void setEvents(){
        remarkTextInputEditText.setText(data.getProcess_remark());
        // A finished record is read-only here: hiding the button row removes both cancel and send.
        if(status.equals("finished")){
            buttonLayout.setVisibility(LinearLayout.GONE);
        }

        LocalSet set = new LocalSet(this);
        // Default text uses the record's process name, or an empty string when it is null. The
        // block below overwrites it with the logged-in name when one exists.
        userTextView.setText("回報人員 : " + (null == data.getProcess_name() ? "" : data.getProcess_name()));

        // Each link of the stored login chain is checked before use, and only the first entry of
        // the original data list supplies the station key and the name.
        if(set.getDataLogin() != null && set.getDataLogin().getOriginal() != null
                && set.getDataLogin().getOriginal().getData() != null
                && set.getDataLogin().getOriginal().getData().size() > 0) {

            if(((DataOriginalData) set.getDataLogin().getOriginal().getData().get(0)).getS_key() != null){
                stationKeyTextView.setText("站所代號 " + ((DataOriginalData) set.getDataLogin().getOriginal().getData().get(0)).getS_key());
            }

            if(((DataOriginalData) set.getDataLogin().getOriginal().getData().get(0)).getName() != null){
                userTextView.setText("回報人員 : " + ((DataOriginalData) set.getDataLogin().getOriginal().getData().get(0)).getName()); //取得登入人員姓名
            }
        }

        dateTimeTextView.setText(data.getProcess_at());

        new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, MainActivity.lowTempCageInit.getError_data());

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores a second tap that arrives too soon after the first, so finish() is not
                // triggered twice.
                if(Utils.isFastDoubleClick()) return;
                finish();
            }
        });

        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Camera and album are closed for finished records.
                if(status.equals("finished")) return;
                if(imgLimit == null){
                    getImgLimit(true);
                    return;
                }
                // Refuses more photos once the limit is reached. For example, with a limit of 5
                // and 5 photos in the list, only the toast appears.
                if(photoData.size() == imgLimit){
                    Toast.makeText(getApplicationContext(), "照片數量上限為" + imgLimit, Toast.LENGTH_SHORT).show();
                    return;
                }
                DialogCamera dialogCamera = new DialogCamera();
                dialogCamera.setOnCallBack(new DialogCamera.Callback() {
                    @Override
                    public void onCameraClick() {

                        // 相機
                        getCamera(new InterfaceCameraCallBack() {
                            @Override
                            public void onCameraComplete(List<String> photoList) {
                                for(String filePath: photoList){
                                    // Each file is resized with a 2048 bound and base64-encoded.
                                    // It is named with a timestamp plus a random UUID, so two
                                    // photos in the same millisecond still get distinct filenames.
                                    // The local variable data shadows the field, which is why the
                                    // record is reached through ActivityLowTempCageProcess.this.
                                    Bitmap bmImg = Utils.reSize(filePath, 2048);
                                    DataPhoto data = new DataPhoto();
                                    data.setBitmap(bmImg);
                                    data.setImg(Utils.Bitmap2String(bmImg));
                                    data.setFilename(PublicData.sdfYYYYMMDDHHMMSSSSS.format(new Date()) + UUID.randomUUID().toString() + ".png");
                                    data.setTask("lowTempCage");
                                    data.setUser_type("manage");
                                    data.setError_no(ActivityLowTempCageProcess.this.data.getError_no());
                                    data.setLowTempCageRecordEntityId(ActivityLowTempCageProcess.this.data.getId());
                                    photoData.add(data);
                                }
                                photoAdapter.setData(photoData);
                            }
                        });
                    }

                    @Override
                    public void onAlbumClick() {
                        // 相簿
                        int imgCount = imgLimit - photoData.size();
                        getAlbum(imgCount, new InterfaceCameraCallBack() {
                            @Override
                            public void onCameraComplete(List<String> photoList) {
                                for(String filePath: photoList){
                                    Bitmap bmImg = Utils.reSize(filePath, 2048);
                                    DataPhoto data = new DataPhoto();
                                    data.setBitmap(bmImg);
                                    data.setImg(Utils.Bitmap2String(bmImg));
                                    data.setFilename(PublicData.sdfYYYYMMDDHHMMSSSSS.format(new Date()) + UUID.randomUUID().toString() + ".png");
                                    data.setTask("lowTempCage");
                                    data.setUser_type("manage");
                                    data.setError_no(ActivityLowTempCageProcess.this.data.getError_no());
                                    data.setLowTempCageRecordEntityId(ActivityLowTempCageProcess.this.data.getId());
                                    photoData.add(data);
                                }
                                photoAdapter.setData(photoData);
                            }
                        });
                    }
                });
                // The dialog only reports which source was chosen; getCamera and getAlbum start
                // the external activity and keep the callback.
                dialogCamera.show(getSupportFragmentManager(), dialogCamera.getClass().getName());
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.isFastDoubleClick()) return;
                finish();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.isFastDoubleClick()) return;
                // An empty or whitespace-only remark is rejected before any network call.
                if(remarkTextInputEditText.getText().toString().trim().equals("")){
                    Toast.makeText(getApplicationContext(), "異常處理說明需填寫", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Sends the record's error_no and the trimmed remark. Photos are not sent here;
                // they are stored and uploaded only after this update succeeds.
                updateDataThread(true, ActivityLowTempCageProcess.this.data.getError_no(), remarkTextInputEditText.getText().toString().trim());
            }
        });

        photoAdapter = new PhotoNewAdapter(this,photoData, new PhotoNewAdapter.Callback() {
            @Override
            public void onDeleteItem(DataPhoto data) {
                // Deleting is allowed only for "unfinished". Once confirmed, the iterator removes
                // every element equal to the tapped photo, which removing inside a for-each loop
                // would not allow.
                if(status.equals("unfinished")){
                    RemindDialogFragment dialog = RemindDialogFragment.newInstance("是否要刪除照片?");
                    dialog.setOnConfirmListener(new RemindDialogFragment.OnConfirmListener() {
                        @Override
                        public void onConFirm() {
                            Iterator iterator = photoData.iterator();
                            while(iterator.hasNext()) {
                                DataPhoto temp = (DataPhoto) iterator.next();
                                if (temp.equals(data)) {
                                    iterator.remove();
                                }
                            }
                            photoAdapter.setData(photoData);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.show(getSupportFragmentManager(), dialog.getClass().getName());
                }
            }

            @Override
            public void onImageClick(Bitmap pic) {
                // Builds a full-screen viewer. The activity window's layout attributes are set to
                // MATCH_PARENT in both directions and applied to the dialog window; tapping the
                // image closes it.
                final Dialog dialog = new Dialog(getApplicationContext(), R.style.FullActivity);
                WindowManager.LayoutParams layoutParams = ActivityLowTempCageProcess.this.getWindow().getAttributes();
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                dialog.getWindow().setAttributes(layoutParams);

                ImageView image = getImageView(pic);
                dialog.setContentView(image);
                dialog.show();
                image.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }

            private ImageView getImageView(Bitmap bmp){
                ImageView image = new ImageView(getApplicationContext());
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                image.setLayoutParams(layoutParams);
                image.setImageBitmap(bmp);
                return image;
            }
        });
        // Photos scroll in one horizontal row, spaced by MarginItemDecoration.
        photoRecyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        photoRecyclerView.addItemDecoration(new MarginItemDecoration(30, 1));
        photoRecyclerView.setAdapter(photoAdapter);

        // Existing images are fetched 100 ms after setup. Each URL gets its own task with its
        // position and the total count, and the loading dialog stays open until the task with the
        // last position finishes.
        if(data.getManage_imgurl() != null && data.getManage_imgurl().size() > 0){
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startLoading(getResources().getString(R.string.msg_dialog_title_loading));
                    int index = 0;
                    for (String url: data.getManage_imgurl()) {
                        new DownloadImageTask(photoAdapter, index, photoData, data.getManage_imgurl().size()).execute(url);
                        index++;
                    }
                }
            }, 100);

        }
    }

    /**
     * Holds the one pending camera or album callback. getCamera and getAlbum overwrite it, and
     * onActivityResult calls it once and then clears it, so only the latest request is delivered.
     */
    InterfaceCameraCallBack interfaceCameraCallBack;
    public void getCamera(InterfaceCameraCallBack interfaceCB){
        interfaceCameraCallBack = interfaceCB;
        uploadPhotoCamera();
    }

    public void getAlbum(int imgCount, InterfaceCameraCallBack interfaceCB){
        interfaceCameraCallBack = interfaceCB;
        Intent intent = new Intent(this, ImagesSelectorActivity.class);
        // max number of images to be selected
        intent.putExtra("selector_max_image_number", imgCount);
        // min size of image which will be shown; to filter tiny images (mainly icons)
        intent.putExtra("selector_min_image_size", 100);
        // show camera or not
        intent.putExtra("selector_show_camera", false);

        // Request code 4 routes the selector's result to the album branch of onActivityResult.
        startActivityForResult(intent, 4);
    }

    Uri imageUri = null;
    private void uploadPhotoCamera(){
        // On API 21 and up, the photo goes to a fixed image.jpg in external storage, shared
        // through FileProvider, with request code 3. Older versions insert a MediaStore row, keep
        // its Uri in imageUri and use request code 2.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //支援 5.0 含以上
            //註冊 Intent
            Intent intent_capture = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            //設定 Environment.getExternalStorageDirectory()成路徑provider路徑
            File file_capture = new File(Environment.getExternalStorageDirectory(), "image.jpg");
            if(file_capture.exists()){
                // The old file is removed first, so any image.jpg found afterwards comes from this
                // capture.
                file_capture.delete();
            }
            // The authority is the package name plus ".provider", so it must match a FileProvider
            // declared with that authority.
            Uri uri_capture = FileProvider.getUriForFile(this, this.getPackageName() + ".provider", file_capture);
            // 設定要將 Uri 塞給 MediaStore
            intent_capture.putExtra(MediaStore.EXTRA_OUTPUT, uri_capture);
            startActivityForResult(intent_capture, 3);
        } else {
            String fileName = "new-photo-name.jpg";
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, fileName);
            values.put(MediaStore.Images.Media.DESCRIPTION,"Image capture by camera");
            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(intent, 2);
        }

    }

    //選完相簿後回傳的資料
    private ArrayList<String> mResults = new ArrayList<>();
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The cases match the request codes used in uploadPhotoCamera (2 and 3) and getAlbum (4);
        // any other code is ignored.
        switch (requestCode){
            case 2: //使用相機且 API 21 以下
                // A result code of 0 is RESULT_CANCELED, so nothing is added when the user backs
                // out of the camera.
                if (resultCode == 0) return;
                if (imageUri == null) return;
                String targetName = imageUri.getPath();
                // A Uri path without a known image extension is resolved to a file path through
                // Utils.getRealPathFromURI. If the result is empty, a format error is shown.
                if (targetName.toLowerCase().indexOf(".jpg") < 0
                        && targetName.toLowerCase().indexOf(".bmp") < 0
                        && targetName.toLowerCase().indexOf(".png") < 0
                        && targetName.toLowerCase().indexOf(".jpeg") < 0
                        && targetName.toLowerCase().indexOf(".tif") < 0) {

                    targetName = Utils.getRealPathFromURI(this, imageUri);
                }
                if (targetName.length() <= 0) {
                    Toast.makeText(this, "檔案格式錯誤!", Toast.LENGTH_SHORT).show();
                    return;
                }

                List<String> photoList = new ArrayList<>();
                photoList.add(targetName);
                if(interfaceCameraCallBack != null){
                    interfaceCameraCallBack.onCameraComplete(photoList);
                    interfaceCameraCallBack = null;
                }
                break;

            case 3: //使用相機 API 21 含以上
                if (resultCode == 0) return;
                try {
                    List<String> _photoList = new ArrayList<>();
                    // Rebuilds the same path that uploadPhotoCamera passed to the camera, since
                    // this branch's Intent result is not read.
                    _photoList.add(Environment.getExternalStorageDirectory() + "/image.jpg");
                    if(interfaceCameraCallBack != null){
                        interfaceCameraCallBack.onCameraComplete(_photoList);
                        interfaceCameraCallBack = null;
                    }
                } catch (Exception e) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }

                break;

            case 4: //相簿
                // Paths are delivered only on RESULT_OK; a cancelled selection leaves the pending
                // callback in place.
                if (resultCode == RESULT_OK) {
                    mResults = data.getStringArrayListExtra("selector_results");
                    List<String> _photoList = new ArrayList<>();
                    for(String temp : mResults){
                        _photoList.add(temp);
                    }
                    if(interfaceCameraCallBack != null){
                        interfaceCameraCallBack.onCameraComplete(_photoList);
                        interfaceCameraCallBack = null;
                    }
                }
                break;
        }
    }

    /**
     * Inserts the entities on a new thread. The Completable subscribes on the io scheduler and
     * reports on the main thread. A successful insert starts the upload chain through
     * _getPhotosForLowTempCage; a failure only logs and shows a toast.
     */
    public void _insertPhotos(ArrayList<PhotoEntity> entities) {
        Log.d(TAG, "Enter into _insertPhotos" + " entities.size() : " + entities.size());
        for(PhotoEntity entity: entities){
            Log.d(TAG, "_insertPhotos: " + entity.toString());
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                AppDatabase.getInstance(getApplicationContext())
                        .getPhotoDao()
                        .insertPhotoEntities(entities)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()) // create a scheduler for android
                        .subscribe(new CompletableObserver() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onComplete() {
                                Log.d(TAG, "onComplete: ");
                                _getPhotosForLowTempCage();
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
     * Reads whatever the DAO's low-temp-cage query returns and keeps it as the indexed snapshot.
     * Uploading starts at index 0 only when the list is not empty.
     */
    public void _getPhotosForLowTempCage() {
        Log.d(TAG, "Enter into _getPhotosForLowTempCage");
        AppDatabase.getInstance(getApplicationContext())
                .getPhotoDao()
                .getPhotoEntitiesForLowTempCage()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()) // create a scheduler for android
                .subscribe(new SingleObserver<List<PhotoEntity>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(List<PhotoEntity> photoEntities) {
                        Log.d(TAG, "Enter into _getPhotosForLowTempCage"
                                + " size() : " + photoEntities.size());
                        // The cast assumes the DAO hands back an ArrayList; any other List type
                        // would throw here.
                        entitiesForLowTempCage = (ArrayList<PhotoEntity>) photoEntities;
                        if(entitiesForLowTempCage.size() > 0) {
                            uploadPhotoForLowTempCageThread(0);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "onError: " + e.getMessage());
                    }
                });
    }

    /**
     * Deletes the uploaded entity's row by filename, then moves to the next index whether the
     * delete succeeds or fails. With 3 entities, finishing index 2 gives nextIndex 3, which equals
     * the size, so the chain stops.
     */
    private void _deletePhotoByFileNameForLowTempCage(int index) {
        Log.d(TAG, "Enter into _deletePhotoByFileNameForLowTempCage index : " + index);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int nextIndex = index + 1;
                AppDatabase.getInstance(getApplicationContext())
                        .getPhotoDao()
                        .deletePhotoByFileName(entitiesForLowTempCage.get(index).getFilename())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()) // create a scheduler for android
                        .subscribe(new CompletableObserver() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onComplete() {
                                Log.d(TAG, "onComplete: ");
                                if(entitiesForLowTempCage.size() != nextIndex){
                                    uploadPhotoForLowTempCageThread(nextIndex);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.d(TAG, "onError: ");
                                if(entitiesForLowTempCage.size() != nextIndex){
                                    uploadPhotoForLowTempCageThread(nextIndex);
                                }
                            }
                        });
            }
        }).start();
    }

    /**
     * Receives each upload result with its index in arg1. Success deletes that row, and the delete
     * step starts the next upload. A failed, logged-out or null result does not continue, so later
     * indexes stay in the database.
     */
    Handler uploadPhotoForLowTempCageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                ResultBase result = (ResultBase) msg.obj;
                if (null != result) {
                    if (result.isLogout() == true) {
                        return;
                    }
                    if(result.isStatus()){ //照片上傳成功 從資料庫中刪除該張照片
                        _deletePhotoByFileNameForLowTempCage(msg.arg1);
                    } else {
                        Log.d(TAG, "handleMessage: " + result.getMessage());
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "handleMessage: ", e);
            }

        }
    };

    /**
     * Uploads one entity on a worker thread and posts the result, with the index in arg1, back to
     * uploadPhotoForLowTempCageHandler.
     */
    private void uploadPhotoForLowTempCageThread(int index){
        Log.d(TAG, "Enter into uploadPhotoForLowTempCageThread index : " + index);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter adapter = new HttpAdapter(getApplicationContext());
                ResultBase result = adapter.uploadPhotoForLowTempCage(entitiesForLowTempCage.get(index));

                Message msg = uploadPhotoForLowTempCageHandler.obtainMessage();
                msg.obj = result;
                msg.arg1 = index;
                uploadPhotoForLowTempCageHandler.sendMessage(msg);

            }
        });

        thread.start(); //啟動執行緒

    }

    /**
     * Always closes the loading dialog first. A null result means the request failed and shows the
     * network error. On success the limit is stored only when the data part exists, so imgLimit
     * can remain null.
     */
    Handler getImgLimitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                endLoading();
                ResultImgLimit result = (ResultImgLimit) msg.obj;
                if (null == result) {
                    Toast.makeText(getApplicationContext(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else {
                    if (result.isLogout() == true) {
                        return;
                    }
                    if (result.isStatus()) { //取得照片上限成功

                        if(result.getData() != null){
                            imgLimit = result.getData().getImglimit();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "handleMessage: " + result.getMessage());
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "handleMessage: ", e);
            }

        }
    };

    /**
     * The flag only decides whether the loading dialog opens; the reply is always handled by
     * getImgLimitHandler.
     */
    private void getImgLimit(boolean isLoading){
        if(isLoading){
            startLoading(getApplicationContext().getResources().getString(R.string.msg_dialog_title_loading));
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter adapter = new HttpAdapter(getApplicationContext());
                ResultImgLimit result = adapter.getLowTempCageImgLimit();

                Message msg = getImgLimitHandler.obtainMessage();
                msg.obj = result;
                getImgLimitHandler.sendMessage(msg);

            }
        });

        thread.start(); //啟動執行緒
    }

    /**
     * A null result shows the network error, and a logged-out result is ignored. On success the
     * photos with image data become entities and are handed to _insertPhotos; the activity then
     * returns result code 2 and finishes. On failure the server message is shown and the activity
     * stays open.
     */
    Handler updateDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                endLoading();
                ResultBase result = (ResultBase) msg.obj;
                if (null == result) {
                    Toast.makeText(getApplicationContext(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else if (result.isLogout() != true) {
                    if(result.isStatus()){ //更新資料成功

                        ArrayList<PhotoEntity> entities = new ArrayList<PhotoEntity>();
                        for(DataPhoto i : photoData){
                            if(i.getImg() != null) entities.add(i.copyToEntity()); // photos downloaded from manage_imgurl carry no img
                        } //新照片暫存到資料庫
                        _insertPhotos(entities);

                        setResult(2);
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "handleMessage: " + result.getMessage());
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "handleMessage: " + e.getMessage());
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }

        }
    };

    /**
     * Calls updateLowTempCageManage with the error number, the remark and "FINISHED" on a worker
     * thread. arg1 is 1 whenever status is not null; updateDataHandler does not read it.
     */
    private void updateDataThread(boolean isLoading, String no, String remark){
        if(isLoading){
            startLoading(getApplicationContext().getResources().getString(R.string.msg_dialog_title_loading));
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter adapter = new HttpAdapter(getApplicationContext());
                ResultBase result = adapter.updateLowTempCageManage(no, remark, "FINISHED");

                Message msg = updateDataHandler.obtainMessage();
                msg.obj = result;
                if(status != null){
                    msg.arg1 = 1;
                }
                updateDataHandler.sendMessage(msg);

            }
        });

        thread.start(); //啟動執行緒
    }

    /**
     * One DialogLoading is created on first use and reused for every later load on this activity.
     */
    public void startLoading(String title){
        if(dailogLoading == null)
            dailogLoading = new DialogLoading();
        dailogLoading.startLoading(this, title);
    }

    /**
     * Safe to call before any load has started, because a null dialog means there is nothing to
     * close.
     */
    public void endLoading(){
        if(dailogLoading == null)
            return;
        dailogLoading.endLoading();
    }


    /**
     * Downloads one image URL and appends the result to the shared photo list. Entries are added
     * in the order the tasks finish, not by index. The index is used only to close the loading
     * dialog when the task holding the last position finishes.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        PhotoNewAdapter bmImage;
        int index;
        List<DataPhoto> data;
        int size;

        public DownloadImageTask(PhotoNewAdapter adapter, int index, List<DataPhoto> bitmaps, int size) {
            this.bmImage = adapter;
            this.index = index;
            data = bitmaps;
            this.size = size;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            // try-with-resources closes the stream. Any failure is logged and leaves the bitmap
            // null.
            try (InputStream in = new URL(urldisplay).openStream()) {
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return mIcon11;
        }

        protected void onPostExecute(Bitmap result) {
            // A photo is appended even when the download returned null, so every URL adds one
            // entry to the list.
            DataPhoto photo = new DataPhoto();
            photo.setBitmap(result);
            data.add(photo);

            bmImage.setData(data);
            if(size - 1 == index){
                endLoading();
            }

        }
    }



}
