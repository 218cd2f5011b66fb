/*
 * Shows one car fault report, lets the user edit its remark and attach photos, and sends both to
 * the server. On start it fetches the report detail on a worker thread and hands the result to a
 * main-thread Handler. That handler downloads each existing photo into tempPhotoData, the same
 * list the horizontal photo adapter shows. Camera and album picks return through onActivityResult
 * and become new DataPhoto entries through the callback held in interfaceCameraCallBack. On send,
 * the remark is updated first. Only after the server accepts it are the new photos written to the
 * local database and then uploaded one at a time, each row deleted after its upload succeeds.
 */
package com.telneza.dlvmanager.carCheckManage.carError;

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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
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
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.adapter.HttpAdapter;
import com.telneza.dlvmanager.adapter.PhotoNewAdapter;
import com.telneza.dlvmanager.data.DataPhoto;
import com.telneza.dlvmanager.data.PublicData;
import com.telneza.dlvmanager.data.ResultBase;
import com.telneza.dlvmanager.data.carErrorDetail.DataCarErrorDetail;
import com.telneza.dlvmanager.data.carErrorDetail.DataImgUrl;
import com.telneza.dlvmanager.data.carErrorDetail.ResultCarErrorDetail;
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

public class ActivityCarErrorReport extends AppCompatActivity {

    /**
     * Log tag built from the runtime class name, shared by every Log call in this activity.
     */
    String TAG = getClass().getName();
    ConstraintLayout cameraLayout;
    ImageView imgBack;
    TextView carNoTextView;
    TextView errorNoTextView;
    TextView userTextView;
    TextView dateTimeTextView;
    TextInputEditText remarkTextInputEditText;
    RecyclerView photoRecyclerView;
    Button sendButton;
    PhotoNewAdapter photoAdapter;
    DialogLoading dailogLoading;
    /**
     * Replaced by the server's copy in getCarErrorListHandler, so later reads of the header (error
     * number, image limit) use the fetched detail, not the intent extra.
     */
    DataCarErrorDetail data;//接收IntentExtra
    String user;//接收IntentExtra
    /**
     * Holds both downloaded photos, which carry a file_id, and newly taken or picked ones, which
     * have none; the adapter, the delete dialog and insertPhotos all work on this one list.
     */
    List<DataPhoto> tempPhotoData = new ArrayList<>();
    /**
     * Rows read back from the local database for this error number; the upload chain walks this
     * list by index, so it must not change while uploads run.
     */
    ArrayList<PhotoEntity> entitiesForPhoto;//準備上傳照片的DB資料

    /**
     * Pending result callback set by getCamera or getAlbum; it is cleared after one delivery, so a
     * later result with no new request reaches no callback.
     */
    InterfaceCameraCallBack interfaceCameraCallBack;
    /**
     * Content URI created for the capture path below Lollipop; case 2 in onActivityResult reads it
     * back.
     */
    Uri imageUri=null;
    private ArrayList<String> mResults = new ArrayList<>();

    //備註
    public static String remark = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_error_report);
        // The "data" extra must be present: setEvents and the fetch below dereference its header
        // right away.
        data = (DataCarErrorDetail) getIntent().getSerializableExtra("data");
        user = (String) getIntent().getStringExtra("user");
        cameraLayout = findViewById(R.id.camera_layout);
        imgBack = findViewById(R.id.imgBack);
        carNoTextView = findViewById(R.id.car_no_textview);
        userTextView = findViewById(R.id.user_textview);
        dateTimeTextView = findViewById(R.id.datetime_textview);
        errorNoTextView = findViewById(R.id.error_no_textview);
        remarkTextInputEditText = findViewById(R.id.remark_textinputedittext);
        sendButton = findViewById(R.id.send_button);
        photoRecyclerView = findViewById(R.id.photo_recyclerview);
        // setEvents runs before the fetch so photoAdapter exists before the fetch handler starts
        // downloads that call photoAdapter.setData.
        setEvents();
        getCarErrorListThread(true, data.getHeader().getError_no());
    }

    /**
     * 設定點擊事件及物件初始化
     */
    private void setEvents() {
        //是否允許更新(備註、拍照、送出)
        if(data.getShow_update_button().equals("N")){
            // Only the exact value "N" locks the screen; the check reads the intent copy of data,
            // before the server copy replaces it.
            remarkTextInputEditText.setFocusable(false);//禁止輸入
            cameraLayout.setVisibility(View.GONE);//隱藏
            sendButton.setVisibility(View.GONE);//隱藏

        }
        //車號
        carNoTextView.setText(data.getHeader().getCar_no());
        //登入者
        userTextView.setText(user);
        //吉呼時間(yyyy-MM-dd HH:mm)
        dateTimeTextView.setText(data.getHeader().getCreated_at()==null?"":data.getHeader().getCreated_at().substring(0,16));
        //車故障單號
        errorNoTextView.setText(data.getHeader().getError_no());
        //備註
        remarkTextInputEditText.setText(data.getHeader().getRemark());
        // Stops the scrolling parent from stealing touches so the multi-line remark field can
        // scroll its own text; a scroll action hands control back to the parent and is consumed.
        remarkTextInputEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if ((event.getAction() & MotionEvent.ACTION_MASK)
                        == MotionEvent.ACTION_SCROLL) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    return true;
                }
                return false;
            }
        });
        //返回鍵
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //防止連點
                if (Utils.isFastDoubleClick()) {
                    // A second tap within the window that Utils.isFastDoubleClick checks is
                    // ignored, so finish is not called twice.
                    return;
                }
                finish();
            }
        });
        //拍照
        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //防止連點
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                // Blocks a new photo only when the count equals the header's image limit; with a
                // limit of 5 and 5 photos held, only the toast is shown.
                if(tempPhotoData.size()==data.getHeader().getImglimit()){
                    Toast.makeText(getApplicationContext(), "照片數量上限為" + data.getHeader().getImglimit(), Toast.LENGTH_SHORT).show();
                    return;
                }
                // DialogCamera offers two sources; both branches build DataPhoto entries the same
                // way and append them to tempPhotoData.
                DialogCamera dialogCamera = new DialogCamera();
                dialogCamera.setOnCallBack(new DialogCamera.Callback() {
                    @Override
                    public void onCameraClick() {
                        // The anonymous callback is stored by getCamera and run later from
                        // onActivityResult when the camera returns.
                        ActivityCarErrorReport.this.getCamera(new InterfaceCameraCallBack() {
                            public void onCameraComplete(List<String> photoList) {
                                for (String i : photoList) {
                                    // Each path is shrunk by Utils.reSize with 2048 as its size
                                    // argument, then encoded by Bitmap2String; the bitmap is kept
                                    // for display and the string for upload.
                                    Bitmap bmImg = Utils.reSize(i, 2048);
                                    DataPhoto photo = new DataPhoto();//檔案編號
                                    photo.setBitmap(bmImg);
                                    photo.setImg(Utils.Bitmap2String(bmImg));
                                    // A timestamp followed by a random UUID keeps names distinct
                                    // even for two photos in the same millisecond; the name is
                                    // later the key for deleting the uploaded database row.
                                    photo.setFilename(PublicData.sdfYYYYMMDDHHMMSSSSS.format(new Date()) + UUID.randomUUID().toString() + ".png");
                                    photo.setTask("carError");
                                    photo.setError_no(data.getHeader().getError_no());
                                    tempPhotoData.add(photo);
                                }
                                // The same list object is passed back, so the adapter always shows
                                // tempPhotoData as it stands.
                                photoAdapter.setData(tempPhotoData);
                            }
                        });
                    }

                    @Override
                    public void onAlbumClick() {
                        // The album may only add what is left under the limit: a limit of 5 with 3
                        // photos held lets the selector pick at most 2.
                        int imgCount=data.getHeader().getImglimit()-tempPhotoData.size();
                        getAlbum(imgCount, new InterfaceCameraCallBack() {
                            public void onCameraComplete(List<String> photoList) {
                                for(String i : photoList){
                                    Bitmap bmImg= Utils.reSize(i, 2048);
                                    DataPhoto photo = new DataPhoto();//檔案編號
                                    photo.setBitmap(bmImg);
                                    photo.setImg(Utils.Bitmap2String(bmImg));
                                    photo.setFilename(PublicData.sdfYYYYMMDDHHMMSSSSS.format(new Date()) + UUID.randomUUID().toString() + ".png");
                                    photo.setTask("carError");
                                    photo.setError_no(data.getHeader().getError_no());
                                    tempPhotoData.add(photo);
                                }
                                photoAdapter.setData(tempPhotoData);
                            }
                        });
                    }
                });
                // The fragment manager tag is the dialog's class name.
                dialogCamera.show(getSupportFragmentManager(), dialogCamera.getClass().getName());
            }
        });
        //送出按鈕(更新備註)
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //防止連點
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                // Only the trimmed remark is sent here; new photos are stored and uploaded
                // afterwards by updateRemarkHandler when this call succeeds.
                updateRemarkThread(true, data.getHeader().getError_no(), remarkTextInputEditText.getText().toString().trim());
            }
        });
        //Adapter
        photoAdapter = new PhotoNewAdapter(ActivityCarErrorReport.this, tempPhotoData, new PhotoNewAdapter.Callback() {
            // Runs when the adapter reports a delete tap; nothing is removed until the user
            // confirms the reminder dialog.
            @Override
            public void onDeleteItem(DataPhoto photo) {
                //刪除照片
                RemindDialogFragment dialog = RemindDialogFragment.newInstance("是否要刪除照片?");
                dialog.setOnConfirmListener(new RemindDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConFirm() {
                        // Only photos downloaded from the server get a file_id, so only they
                        // trigger a server delete; the local removal below happens right away,
                        // whatever the server later answers.
                        if(photo.getFile_id()!=null){//沒有file_id代表未上傳,所以無需刪除
                            //1.呼叫後台-刪除photo
                            deletePhotoThread(true,photo.getFile_id());
                        }
                        //2.移除當前物件
                        Iterator<DataPhoto> iterator = tempPhotoData.iterator();
                        // Removing through the iterator avoids a ConcurrentModificationException,
                        // and every entry equal to photo is dropped, not just the first.
                        while(iterator.hasNext()){
                            DataPhoto temp = iterator.next();
                            if(temp.equals(photo)){
                                iterator.remove();
                            }
                        }
                        //3.Adapter更新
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
                // The activity window's attributes are taken, widened to match the parent on both
                // axes and applied to the dialog, giving a full-screen preview of the tapped
                // bitmap.
                final Dialog dialog = new Dialog(getApplicationContext(), R.style.FullActivity);
                android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                dialog.getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
                ImageView image =getImageView(bitmap);
                dialog.setContentView(image);
                dialog.show();
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //防止連點
                        if (Utils.isFastDoubleClick()) {
                            return;
                        }
                        // Tapping the enlarged image closes the preview.
                        dialog.dismiss();
                    }
                });
            }
            // Builds a wrap-content ImageView for the preview dialog.
            private ImageView getImageView(Bitmap bitmap) {
                ImageView imageView = new ImageView(getApplicationContext());
                imageView.setLayoutParams(new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                imageView.setImageBitmap(bitmap);
                return imageView;
            }
        });
        // Photos scroll horizontally, spaced by MarginItemDecoration with arguments 30 and 1.
        photoRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        photoRecyclerView.addItemDecoration(new MarginItemDecoration(30, 1));
        photoRecyclerView.setAdapter(photoAdapter);
    }

    /**
     * Stores the callback before launching the camera, because onActivityResult finds it only
     * through this field.
     */
    public void getCamera(InterfaceCameraCallBack interfaceCameraCallBack) {
        this.interfaceCameraCallBack = interfaceCameraCallBack;
        uploadPhotoCamera();
    }

    /**
     * Request code 4 routes the selector's result to the album case; the extras are keys read by
     * ImagesSelectorActivity, and the camera tile inside the selector is turned off.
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
            startActivityForResult(intent, 4);
    }

    /**
     * Lollipop and later capture into a fixed image.jpg in external storage through a FileProvider
     * URI, using request code 3; older versions insert a MediaStore row and capture into it, using
     * request code 2.
     */
    private void uploadPhotoCamera() {
        //版本判別:新版使用FileProvider.getUriForFile取得位置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //檔案
            File tmpFile = new File(Environment.getExternalStorageDirectory(), "image.jpg");
            //checkUri
            if (tmpFile.exists()) {
                // Any earlier image.jpg is deleted first so the camera writes a fresh file at the
                // fixed path that case 3 reads back.
                tmpFile.delete();
            }
            //getUri
            Uri outputFileUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", tmpFile);
            // The authority is the package name plus ".provider", which has to match a provider
            // declared by the app for getUriForFile to succeed.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            startActivityForResult(intent, 3);
        } else {
            String fileName = "new-photo-name.jpg";
            //create parameters for Intent with filename
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, fileName);
            values.put(MediaStore.Images.Media.DESCRIPTION,"Image capture by camera");
            //create new Intent
            imageUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(intent, 2);
        }
    }

    /**
     * Dispatches on the request code chosen when the picker or camera was launched: 4 album, 3
     * FileProvider camera, 2 MediaStore camera.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            //4:相簿回來
            case 4:
                if (resultCode == RESULT_OK){
                    // Get the result list of select image paths
                    mResults = data.getStringArrayListExtra("selector_results");
                    // The selected paths are copied into a new list before being passed to the
                    // stored callback.
                    List photoList = new ArrayList<String>();
                    for(String i : mResults){
                        photoList.add(i);
                    }
                    if (interfaceCameraCallBack != null) {
                        interfaceCameraCallBack.onCameraComplete(photoList);
                        interfaceCameraCallBack = null;
                    }
                }
                break;
            //3:拍照回來
            case 3:
                // A result code of 0 is RESULT_CANCELED, so a cancelled capture returns without
                // calling the callback.
                if (resultCode == 0) return;
                try {
                    List<String> photoList = new ArrayList<>();
                    // Same fixed path that uploadPhotoCamera gave the camera; the file itself is
                    // not checked here.
                    photoList.add(Environment.getExternalStorageDirectory() + "/image.jpg");
                    if (interfaceCameraCallBack != null) {
                        interfaceCameraCallBack.onCameraComplete(photoList);
                        interfaceCameraCallBack = null;
                    }
                } catch (Exception e) {
                    Toast.makeText(ActivityCarErrorReport.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                break;
            //2:舊版拍照回來
            case 2:
                // Cancelled or missing URI: nothing is delivered and the callback stays set.
                if (resultCode == 0)  //沒有動作
                    return;
                if (imageUri == null)
                    return;
                String targetName = imageUri.getPath();
                String lcpath = targetName.toLowerCase();
                // A MediaStore content URI path usually has no image extension; in that case
                // Utils.getRealPathFromURI resolves a file path for reSize to read.
                if (lcpath.indexOf(".jpg") < 0 && lcpath.indexOf(".bmp") < 0
                        && lcpath.indexOf(".png") < 0 && lcpath.indexOf(".jpeg") < 0
                        && lcpath.indexOf(".tif") < 0) {
                    targetName = Utils.getRealPathFromURI(ActivityCarErrorReport.this, imageUri);
                }
                // An empty resolved path shows a format error and keeps the callback pending.
                if (targetName.length() <= 0) {
                    Toast.makeText(ActivityCarErrorReport.this, "檔案格式錯誤!", Toast.LENGTH_SHORT).show();
                    return;
                }
                List<String> photoList = new ArrayList<>();
                photoList.add(targetName);
                if (interfaceCameraCallBack != null) {
                    interfaceCameraCallBack.onCameraComplete(photoList);
                    interfaceCameraCallBack = null;
                }
                break;
            default:
                break;
        }
    }


    /************************************************************************************************OnlineData **********************************************************************************************************************/
    Handler getCarErrorListHandler = new Handler() {
        // Runs on the main thread with the detail fetched by getCarErrorListThread; a null result
        // means the network call failed.
        public void handleMessage(android.os.Message msg) {
            try {
                // The loading dialog is closed before any check, so it goes away on every outcome,
                // including null.
                endLoading();
                ResultCarErrorDetail result = (ResultCarErrorDetail) msg.obj;
                if (result == null) {
                    Toast.makeText(ActivityCarErrorReport.this.getApplicationContext(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                // On logout nothing is shown here; the result is just dropped.
                if (result.isLogout()) return;
                //檢查狀態
                if (!result.isStatus()) {
                    Toast.makeText(ActivityCarErrorReport.this.getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "handleMessage: " + result.getMessage());
                    return;
                }
                // From here on the activity uses the server's detail, and the remark field is
                // reset to the stored remark.
                data=result.getData();
                remarkTextInputEditText.setText(data.getHeader().getRemark());
                //照片資料處理
                if((data.getHeader().getImgurl()!=null)&&(data.getHeader().getImgurl().size()>0)){
                    // Downloads start 100 ms later on the main thread, and a new loading dialog
                    // covers them.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startLoading(getResources().getString(R.string.msg_dialog_title_loading));
                            int tempIndex=0;
                            for(DataImgUrl i : data.getHeader().getImgurl()){
                                // Each task gets its position and the total count so that the task
                                // holding the last index closes the loading dialog.
                                new DownloadImageTask(photoAdapter,tempIndex,tempPhotoData,data.getHeader().getImgurl().size(), i).execute(i.getImgurl());
                                tempIndex++;
                            }
                        }
                    },100);

                }
            } catch (Exception e) {
                // Any exception while handling is only logged, so the screen stays as it was.
                Log.e(TAG, "handleMessage: ", e);
            }
        }
    };

    Handler updateRemarkHandler = new Handler() {
        // On success the new photos are handed to insertPhotos and the activity finishes; on
        // failure the toast explains it and the screen stays open for another try.
        public void handleMessage(android.os.Message msg) {
            try {
                endLoading();
                ResultBase result = (ResultBase) msg.obj;
                if (result == null) {
                    Toast.makeText(ActivityCarErrorReport.this.getApplicationContext(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (result.isLogout()) return;
                //檢查狀態
                if (!result.isStatus()) {
                    Toast.makeText(ActivityCarErrorReport.this.getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "handleMessage: " + result.getMessage());
                    return;
                }else{
                    //1.移轉Photo到DB
                    insertPhotos(tempPhotoData);
                    //2.關閉視窗
                    finish();
                }
            } catch (Exception e) {
                Log.e(TAG, "handleMessage: ", e);
            }
        }
    };

    Handler deletePhotoHandler = new Handler() {
        // Handles the server answer to a photo delete; the photo has already left the list, so
        // success needs no UI change and failure only shows the message.
        public void handleMessage(android.os.Message msg) {
            try {
                endLoading();
                ResultBase result = (ResultBase) msg.obj;
                if (result == null) {
                    Toast.makeText(ActivityCarErrorReport.this.getApplicationContext(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (result.isLogout()) return;
                //檢查狀態
                if (!result.isStatus()) {
                    Toast.makeText(ActivityCarErrorReport.this.getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "handleMessage: " + result.getMessage());
                    return;
                }
            } catch (Exception e) {
                Log.e(TAG, "handleMessage: ", e);
            }
        }
    };

    Handler uploadPhotoForCarErrorHandler = new Handler() {
        // Gets no loading dialog and shows no toast; a null, logout or failed result stops the
        // upload chain, leaving the remaining rows in the database.
        public void handleMessage(android.os.Message msg) {
            try {
                ResultBase result = (ResultBase) msg.obj;
                if(result==null){
                    return;
                }
                if(result.isLogout())return;
                //檢查狀態
                if (!result.isStatus()) {
                    Log.d(TAG, "handleMessage: " + result.getMessage());
                    return;
                }else{
                    // arg1 carries the entity index set in uploadPhotoForCarErrorThread, so the
                    // matching row is deleted and the next upload starts.
                    _deletePhotoByFileNameForCarError(msg.arg1);
                }
            } catch (Exception e) {
                Log.e(TAG, "handleMessage: ", e);
            }
        }
    };

    /**
     * 通過Task車故障回報中 下載照片用
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * index is this task's position among the downloads; size is their total, used only to
         * detect the last one.
         */
        int index;
        List<DataPhoto> data;
        int size;
        PhotoNewAdapter adapter;
        DataImgUrl dataImgUrl;
        public DownloadImageTask(PhotoNewAdapter adapter, int index,List<DataPhoto> bitmaps, int size, DataImgUrl dataImgUrl) {
            this.adapter=adapter;
            this.index = index;
            this.data=bitmaps;
            this.size=size;
            this.dataImgUrl=dataImgUrl;
        }
        /**
         * Opens the URL stream and decodes it; any failure is logged and yields a null bitmap.
         */
        protected Bitmap doInBackground(String...urls) {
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
         * Runs on the main thread; a DataPhoto with the bitmap (null if the download failed) and
         * the server id is appended, with no file name or encoded string.
         */
        protected void onPostExecute(Bitmap result) {
            DataPhoto photo = new DataPhoto();
            photo.setBitmap(result);
            photo.setFile_id(dataImgUrl.getId());
            data.add(photo);
            adapter.setData(data);
            // With three URLs the tasks hold indexes 0 to 2, and the one holding index 2 closes
            // the loading dialog.
            if(size-1==index){
                endLoading();
            }
        }
    }
    /**
     * Sends the remark on a new thread and posts the result, which may be null, to
     * updateRemarkHandler on the main thread.
     */
    private void updateRemarkThread(boolean showLoadingDialog, String errorNo, String remark) {
        Log.d(TAG, "Enter into updateRemarkThread");
        if(showLoadingDialog){
            startLoading(getResources().getString(R.string.msg_dialog_title_loading));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getApplicationContext());
                // HttpAdapter calls run off the main thread; the handler treats a null result as a
                // network error.
                ResultBase result  = httpAdapter.updateCarErrorRemark(errorNo,remark);
                Message msg = updateRemarkHandler.obtainMessage();
                msg.obj = result;
                updateRemarkHandler.sendMessage(msg);
            }
        }).start();
    }
    /**
     * Fetches the fault detail by error number on a new thread and passes it to
     * getCarErrorListHandler.
     */
    private void getCarErrorListThread(boolean showLoadingDialog, String errorNo) {
        if(showLoadingDialog){
            startLoading(getApplicationContext().getResources().getString(R.string.msg_dialog_title_loading));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getApplicationContext());
                ResultCarErrorDetail result  = httpAdapter.getCarErrorDetail(errorNo);
                Message msg = getCarErrorListHandler.obtainMessage();
                msg.obj = result;
                getCarErrorListHandler.sendMessage(msg);
            }
        }).start();
    }
    /**
     * Asks the server to delete one uploaded photo by its file id; deletePhotoHandler handles the
     * reply.
     */
    private void deletePhotoThread(boolean showLoadingDialog,Long id) {
        Log.d(TAG, "Enter into deletePhotoThread");
        if(showLoadingDialog){
            startLoading(getResources().getString(R.string.msg_dialog_title_loading));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getApplicationContext());
                ResultBase result  = httpAdapter.deletePhotoForCarError(id);
                Message msg = deletePhotoHandler.obtainMessage();
                msg.obj = result;
                deletePhotoHandler.sendMessage(msg);
            }
        }).start();
    }
    /************************************************************************************************OfflineData**********************************************************************************************************************/
    private void insertPhotos(List<DataPhoto> data) {
        //呼叫DB更新:PhotoEntity
        Thread thread = new Thread (new Runnable () {
            @Override
            public void run() {
                // Only photos without a file_id are stored, so photos already on the server are
                // never uploaded again.
                ArrayList<PhotoEntity> entities = new ArrayList<>();
                for(DataPhoto i : data){
                    if(i.getFile_id()==null){
                        entities.add(i.copyToEntity());
                    }
                }
                // Logs the entity list itself, not its size.
                Log.d(TAG, "insertPhotos: entities.size() : " + entities);
                // The insert runs on the io scheduler and its completion is observed on the main
                // thread, where the next step starts.
                AppDatabase.getInstance(getApplicationContext()).getPhotoDao().insertPhotoEntities(entities).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CompletableObserver() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }
                            @Override
                            public void onComplete() {
                                Log.d(TAG, "onComplete: ");
                                // The rows are read back from the database by error number instead
                                // of uploading the in-memory list.
                                _getPhotoEntities();
                            }
                            @Override
                            public void onError(Throwable e) {
                                Log.d(TAG, "onError: " + e.getMessage());
                                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        }) ;
        thread.start();
    }

    /**
     * Loads every stored row for this report's error number and starts the upload chain at index 0
     * when any exist.
     */
    private void _getPhotoEntities() {
        Log.d(TAG, "Enter into _getPhotoEntities");
        AppDatabase.getInstance(getApplicationContext()).getPhotoDao().getPhotoEntitiesByErrorNo(data.getHeader().getError_no()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<PhotoEntity>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                    @Override
                    public void onSuccess(List<PhotoEntity> photoEntities) {
                        Log.d(TAG, "Enter into _getPhotoEntities size() : " + photoEntities.size());
                        entitiesForPhoto = (ArrayList<PhotoEntity>) photoEntities;
                        if (entitiesForPhoto!=null) {
                            if (entitiesForPhoto.size() > 0) {
                                // An empty result starts no upload.
                                uploadPhotoForCarErrorThread(0);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "onError: " + e.getMessage());
                        Toast toast=Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG);
                        toast.show();
                    }
                });
    }

    /**
     * Uploads one stored row on a new thread; arg1 carries the index so the handler knows which
     * row to delete and where to continue.
     */
    private void uploadPhotoForCarErrorThread(int index) {
        Log.d(TAG, "Enter into uploadPhotoForCarErrorThread index : " + index);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getApplicationContext());
                ResultBase result  = httpAdapter.uploadPhotoForCarError(entitiesForPhoto.get(index));
                Message msg = uploadPhotoForCarErrorHandler.obtainMessage();
                msg.obj = result;
                msg.arg1 = index;
                uploadPhotoForCarErrorHandler.sendMessage(msg);
            }
        }).start();
    }
    /**
     * Deletes the uploaded row by its file name, then uploads the next index until the list is
     * used up.
     */
    private void _deletePhotoByFileNameForCarError(int index) {
        Log.d(TAG, "Enter into _deletePhotoByFileNameForCarError index : " + index);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int nextIndex= index+1;
                AppDatabase.getInstance(getApplicationContext()).getPhotoDao().deletePhotoByFileName(entitiesForPhoto.get(index).getFilename()).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CompletableObserver() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }
                            @Override
                            public void onComplete() {
                                Log.d(TAG, "onComplete: ");
                                // With 3 rows, index 2 gives nextIndex 3, equal to the size, so
                                // the chain stops; lower indexes go on to the next upload.
                                if(!(entitiesForPhoto.size()==nextIndex)){
                                    uploadPhotoForCarErrorThread(nextIndex);
                                }
                            }
                            @Override
                            public void onError(Throwable e) {
                                Log.d(TAG, "onError: ");
                                // A failed delete still moves on to the next upload, so one
                                // database error does not halt the rest; that row stays stored.
                                if(!(entitiesForPhoto.size()==nextIndex)){
                                    uploadPhotoForCarErrorThread(nextIndex);
                                }
                            }
                        });
            }
        }).start();
    }

    /**
     * 開啟讀取提示
     *
     * @param msg
     */
    public void startLoading(String msg) {
        // One DialogLoading is created on first use and reused after that.
        if (dailogLoading == null) {
            dailogLoading = new DialogLoading();
        }
        dailogLoading.startLoading(this, msg);
    }

    /**
     * 關閉讀取提示
     */
    public void endLoading() {
        // Does nothing if loading was never started.
        if (dailogLoading == null) return;
        dailogLoading.endLoading();
    }
}
