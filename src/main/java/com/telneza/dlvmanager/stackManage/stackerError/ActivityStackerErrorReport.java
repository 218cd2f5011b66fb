/*
 * Shows one stacker error report and lets the user edit its remark and photos, then sends the
 * changes to the server. The detail passed in the intent fills the screen first. A background
 * request then replaces it with the server copy, and each of the report's image URLs is downloaded
 * into tempPhotoData, the same list the horizontal photo adapter shows. Camera and album picks go
 * through onActivityResult to a one-shot callback that appends resized photos to that list. Send
 * updates the remark, then stores new photos locally and uploads them one at a time, deleting each
 * local row before the next. Worker threads hand their results to Handlers on the main thread.
 */
package com.telneza.dlvmanager.stackManage.stackerError;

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

public class ActivityStackerErrorReport extends AppCompatActivity {
    /**
     * Tag for every Log call in this activity, taken from the runtime class name.
     */
    String TAG=getClass().getName();

    ImageView imgBack;
    TextView carNoTextView,userTextView,dateTimeTextView,errorNoTextView;
    TextInputEditText remarkTextInputEditText;
    /**
     * Report detail whose header supplies the car number, error number, image limit and image
     * URLs. It starts as the intent extra and is replaced by the server result in
     * getStackerErrorListHandler.
     */
    DataCarErrorDetail data;
    /**
     * Created on first use in startLoading and reused afterwards. endLoading does nothing while it
     * is still null.
     */
    DialogLoading dailogLoading;

    ConstraintLayout cameraLayout;

    PhotoNewAdapter photoAdapter;
    RecyclerView photoRecyclerView;
    /**
     * The one list the adapter displays. It mixes downloaded server photos, which have a file id,
     * with newly picked ones, whose file id is null. After each change it is handed back through
     * photoAdapter.setData.
     */
    List<DataPhoto> tempPhotoData = new ArrayList<>();;
    Button sendButton;
    /**
     * Local database rows for the current error number. The upload chain walks this list by index,
     * so it must not be replaced while a chain is running.
     */
    ArrayList<PhotoEntity> entitiesForPhoto;

    /**
     * Set only on the pre-21 camera path and read back for request code 2.
     */
    Uri imageUri = null;
    /**
     * Paths the multiple-images selector returned for request code 4.
     */
    private ArrayList<String> mResults = new ArrayList<>();

    String user;
    /**
     * Pending receiver for the current camera or album request. It is set just before launching
     * and set to null after one delivery, so a later result without a new request is dropped.
     */
    InterfaceCameraCallBack interfaceCameraCallBack;

    public static String remark="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_error_report);

        // Precondition: the intent must carry a serializable DataCarErrorDetail under "data" with
        // a non-null header. setEvents and the detail request dereference it at once.
        data = (DataCarErrorDetail) getIntent().getSerializableExtra("data");
        user = getIntent().getStringExtra("user");

        cameraLayout = findViewById(R.id.camera_layout);


        imgBack = findViewById(R.id.imgBack);
        carNoTextView = findViewById(R.id.car_no_textview);
        userTextView = findViewById(R.id.user_textview);
        dateTimeTextView = findViewById(R.id.datetime_textview);
        errorNoTextView = findViewById(R.id.error_no_textview);
        remarkTextInputEditText = findViewById(R.id.remark_textinputedittext);
        sendButton = findViewById(R.id.send_button);
        photoRecyclerView =findViewById(R.id.photo_recyclerview);

        // Must run after the extras are read and the views are bound, because it fills the views
        // from data and builds the adapter.
        setEvents();


        // Fetches the server copy of the report. Its remark overwrites the one shown from the
        // intent extra, and its image URLs start the downloads.
        getStackerErrorListThread(true,data.getHeader().getError_no());
    }
    private void setEvents(){
        // "N" turns the screen read-only: the remark cannot take focus and both the add-photo area
        // and the send button are hidden. Any other value leaves editing on.
        if(data.getShow_update_button().equals("N")){
            remarkTextInputEditText.setFocusable(false);
            cameraLayout.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
        }
        carNoTextView.setText(data.getHeader().getCar_no());
        userTextView.setText(user);
        // Keeps the first 16 characters, so a value in the form "yyyy-MM-dd HH:mm:ss" shows as
        // "yyyy-MM-dd HH:mm". Null shows as empty.
        dateTimeTextView.setText(data.getHeader().getCreated_at()==null? "":data.getHeader().getCreated_at().substring(0,16));
        errorNoTextView.setText(data.getHeader().getError_no());
        remarkTextInputEditText.setText(data.getHeader().getRemark());
        remarkTextInputEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Keep the parent from intercepting touches so the remark field can scroll
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // A mouse-wheel ACTION_SCROLL hands interception back to the parent and is
                // consumed. Every other action returns false, so the edit text still handles it
                // normally.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_SCROLL:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        return true;
                }
                return false;
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Utils.isFastDoubleClick drops rapid repeated taps, so back is handled once.
                if (Utils.isFastDoubleClick()) return;
                finish();
            }
        });
        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocks adding once the count equals the header's image limit, and the toast
                // shows that limit. The album path asks only for the remaining slots, so the count
                // stays within the limit that way.
                if(tempPhotoData.size()==data.getHeader().getImglimit()){
                    Toast.makeText(getApplicationContext(),"照片數量上限為"+data.getHeader().getImglimit(),Toast.LENGTH_SHORT).show();
                    return;
                }
                DialogCamera dialogCamera = new DialogCamera();
                dialogCamera.setOnCallBack(new DialogCamera.Callback() {
                    @Override
                    public void onCameraClick() {
                        getCamera(new InterfaceCameraCallBack() {
                            @Override
                            public void onCameraComplete(List<String> photoList) {
                                // Each picked path is resized through Utils.reSize with 2048 and
                                // encoded to a string. It gets a name from the PublicData
                                // timestamp formatter plus a random UUID and ".png", so two photos
                                // in the same millisecond still differ. Task and error number tag
                                // the row for the later local lookup, and the null file id marks
                                // it as not yet uploaded.
                                for(String i:photoList) {
                                    Bitmap bmImg = Utils.reSize(i, 2048);
                                    DataPhoto d = new DataPhoto();
                                    d.setBitmap(bmImg);
                                    d.setImg(Utils.Bitmap2String(bmImg));
                                    d.setFilename(PublicData.sdfYYYYMMDDHHMMSSSSS.format(new Date()) + UUID.randomUUID().toString() + ".png");
                                    d.setTask("stackerError");
                                    d.setError_no(data.getHeader().getError_no());
                                    tempPhotoData.add(d);
                                }
                                // Passes the same list instance back so the adapter redraws it
                                // with the new photos.
                                photoAdapter.setData(tempPhotoData);
                            }
                        });
                    }

                    @Override
                    public void onAlbumClick() {
                        // Remaining slots become the selector's maximum. For example, with a limit
                        // of 5 and 3 photos already listed, at most 2 more can be picked.
                        int imgCount=data.getHeader().getImglimit()-tempPhotoData.size();
                        getAlbum(imgCount, new InterfaceCameraCallBack() {
                            @Override
                            public void onCameraComplete(List<String> photoList) {
                                // Builds each photo the same way as the camera branch: resized,
                                // encoded, uniquely named and tagged with the error number.
                                for(String i:photoList) {
                                    Bitmap bmImg = Utils.reSize(i,2048);
                                    DataPhoto d=new DataPhoto();
                                    d.setBitmap(bmImg);
                                    d.setImg(Utils.Bitmap2String(bmImg));
                                    d.setFilename(PublicData.sdfYYYYMMDDHHMMSSSSS.format(new Date())+ UUID.randomUUID().toString()+".png");
                                    d.setTask("stackerError");
                                    d.setError_no(data.getHeader().getError_no());
                                    tempPhotoData.add(d);
                                }
                                photoAdapter.setData(tempPhotoData);
                            }
                        });
                    }
                });
                dialogCamera.show(getSupportFragmentManager(),dialogCamera.getClass().getName());
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the trimmed remark goes out here. New photos are stored and uploaded only
                // after updateRemarkHandler sees a successful result.
                updateRemarkThread(true,data.getHeader().getError_no(),remarkTextInputEditText.getText().toString().trim());
            }
        });

        photoAdapter = new PhotoNewAdapter(this,tempPhotoData, new PhotoNewAdapter.Callback() {
            @Override
            public void onDeleteItem(DataPhoto photo) {
                RemindDialogFragment runPickingRemindDialogFragment = RemindDialogFragment.newInstance("是否要刪除照片?");
                runPickingRemindDialogFragment.setOnConfirmListener(new RemindDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConFirm() {
                        // Only photos that came from the server have a file id. For those a
                        // background delete request is sent, and local removal goes ahead at once
                        // without waiting for its result.
                        if(photo.getFile_id()!=null){
                            deletePhotoThread(true,photo.getFile_id());
                        }
                        // Removing through the iterator avoids a ConcurrentModificationException.
                        // Every element that equals the tapped photo is removed.
                        Iterator<DataPhoto> iterator=tempPhotoData.iterator();
                        while (iterator.hasNext()){
                            DataPhoto temp=iterator.next();
                            if(temp.equals(photo))
                                iterator.remove();
                        }
                        photoAdapter.setData(tempPhotoData);
                    }
                    @Override
                    public void onCancel() {
                    }
                });
                runPickingRemindDialogFragment.show(getSupportFragmentManager(), runPickingRemindDialogFragment.getClass().getName());
            }
            @Override
            public void onImageClick(Bitmap bitmap) {
                // Opens the tapped bitmap in a full-screen dialog, and a tap on the image closes
                // it.
                final Dialog dialog = new Dialog(getApplicationContext(), R.style.FullActivity);
                // Takes the activity window's attributes, sets them to match parent and applies
                // them to the dialog window.
                WindowManager.LayoutParams l = getWindow().getAttributes();
                l.width = WindowManager.LayoutParams.MATCH_PARENT;
                l.height = WindowManager.LayoutParams.MATCH_PARENT;
                dialog.getWindow().setAttributes(l);
                ImageView i=getImageView(bitmap);
                dialog.setContentView(i);
                dialog.show();
                i.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
            // Builds a wrap-content ImageView holding the bitmap to serve as the dialog's only
            // content.
            private ImageView getImageView(Bitmap bitmap){
                ImageView image = new ImageView(getApplicationContext());
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                image.setLayoutParams(layoutParams);
                image.setImageBitmap(bitmap);
                return image;
            }
        });
        // Photos scroll horizontally, with spacing from MarginItemDecoration(30,1).
        photoRecyclerView.setLayoutManager(new LinearLayoutManager(this,RecyclerView.HORIZONTAL,false));
        photoRecyclerView.addItemDecoration(new MarginItemDecoration(30,1));
        photoRecyclerView.setAdapter(photoAdapter);
    }

    /**
     * Stores the callback before launching, because the result comes back later through
     * onActivityResult.
     */
    public void getCamera(InterfaceCameraCallBack CameraCallBack){
        interfaceCameraCallBack = CameraCallBack;
        uploadPhotoCamera();
    }
    /**
     * Opens the multiple-images selector with request code 4. It allows up to imgCount picks, sets
     * a minimum image size of 100 and hides the selector's own camera.
     */
    public void getAlbum(int imgCount,InterfaceCameraCallBack CameraCallBack){
        interfaceCameraCallBack = CameraCallBack;
        Intent intent = new Intent(this, ImagesSelectorActivity.class);
        intent.putExtra("selector_max_image_number",imgCount);
        intent.putExtra("selector_min_image_size", 100);
        intent.putExtra("selector_show_camera",false );
        startActivityForResult(intent,4);
    }

    private void uploadPhotoCamera(){
        if (Build.VERSION.SDK_INT >= 21) {
            Intent intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE);
            // From API 21 on, the capture goes to a fixed image.jpg in external storage. The old
            // file is deleted first so request 3 reads the new capture. The FileProvider
            // authority, package name plus ".provider", must match the manifest entry.
            File mImageFile=new File(Environment.getExternalStorageDirectory(), "image.jpg");
            if(mImageFile.exists()){
                mImageFile.delete();
            }
            Uri uril = FileProvider.getUriForFile(this, getPackageName() +".provider", mImageFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uril);
            startActivityForResult(intent, 3);
        } else {
            // Below API 21, a new MediaStore row is inserted and its URI is kept in imageUri as
            // the capture target for request code 2.
            String fileName = "new-photo-name.jpg";
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, fileName);
            values.put(MediaStore.Images.Media.DESCRIPTION,"Image capture by camera");
            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
            intent.putExtra( MediaStore.EXTRA_OUTPUT, imageUri );
            intent.putExtra( MediaStore.EXTRA_VIDEO_QUALITY, 1 );
            startActivityForResult( intent, 2 );
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 2, 3 and 4 match the launches in uploadPhotoCamera and getAlbum. A
        // resultCode of 0 is RESULT_CANCELED. Inside this method, data is the result Intent and
        // hides the report field of the same name.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2: {
                if (resultCode == 0)
                    return;
                if (imageUri == null)
                    return;
                String path = imageUri.getPath();
                // A URI path with none of the listed image extensions, such as a bare media id
                // path, is resolved to a file path through Utils.getRealPathFromURI. An empty
                // result shows a file-format error toast and adds nothing.
                if (path.toLowerCase().indexOf(".jpg") < 0 && path.toLowerCase().indexOf(".bmp") < 0 && path.toLowerCase().indexOf(".png") < 0 &&
                        path.toLowerCase().indexOf(".jpeg") < 0 && path.toLowerCase().indexOf(".tif") < 0) {
                    path = Utils.getRealPathFromURI(this, imageUri);
                }
                if(path.length() <= 0) {
                    Toast.makeText(this, "檔案格式錯誤!", Toast.LENGTH_SHORT).show();
                    return;
                }
                List<String> photoList=new ArrayList();
                photoList.add(path);
                // Delivers once and then clears the callback, so the pending request is consumed.
                if (interfaceCameraCallBack != null) {
                    interfaceCameraCallBack.onCameraComplete(photoList);
                    interfaceCameraCallBack = null;
                }
                break;
            }
            case 3: {
                if (resultCode == 0)
                    return;
                try {
                    List<String> photoList=new ArrayList();
                    // Request 3 uses the same fixed path that uploadPhotoCamera gave the camera.
                    // Any exception here is shown as a toast.
                    photoList.add(Environment.getExternalStorageDirectory() + "/image.jpg");
                    if (interfaceCameraCallBack != null) {
                        interfaceCameraCallBack.onCameraComplete(photoList);
                        interfaceCameraCallBack = null;
                    }
                } catch (Exception e) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 4: {
                if (resultCode == RESULT_OK) {
                    // The selector returns its chosen paths under "selector_results". They are
                    // copied into a new list before being delivered.
                    mResults = data.getStringArrayListExtra("selector_results");
                    List<String> photoList=new ArrayList();
                    for (String result : mResults) {
                        photoList.add(result);
                    }
                    if (interfaceCameraCallBack != null) {
                        interfaceCameraCallBack.onCameraComplete(photoList);
                        interfaceCameraCallBack = null;
                    }
                }
                break;
            }

        }
    }
    /**
     * Runs the network call on a plain thread and posts the result to getStackerErrorListHandler.
     * Views are touched only on the main thread.
     */
    private void getStackerErrorListThread(boolean showLoadingDialog,String errorNo) {
        if(showLoadingDialog) {
            startLoading(getApplicationContext().getResources().getString(R.string.msg_dialog_title_loading));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getApplicationContext());
                ResultCarErrorDetail result = httpAdapter.getStackerErrorDetail(errorNo);
                Message msg = getStackerErrorListHandler.obtainMessage();
                msg.obj = result;
                getStackerErrorListHandler.sendMessage(msg);
            }
        }).start();
    }
    /**
     * Created during field initialisation, so it is bound to the main looper. A null result means
     * a network error, and a logout result is dropped here without a message. A false status shows
     * the server's message.
     */
    Handler getStackerErrorListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                endLoading();
                ResultCarErrorDetail result = (ResultCarErrorDetail) msg.obj;
                if (result == null) {
                    Toast.makeText(getApplicationContext(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else if(result.isLogout()){
                    return;
                } else {
                    if (!result.isStatus()) {
                        Toast.makeText(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "handleMessage: " + result.getMessage());
                    } else {
                        // Replaces the intent-supplied detail, so later steps such as
                        // _getPhotoEntities use the server's header.
                        data = result.getData();
                        remarkTextInputEditText.setText(data.getHeader().getRemark());
                        // After 100 ms, one DownloadImageTask starts for each URL with its
                        // position as index. execute() runs these one after another on AsyncTask's
                        // default serial executor, so photos arrive in URL order. The task with
                        // the last index closes the loading dialog.
                        if(data.getHeader().getImgurl()!=null&&data.getHeader().getImgurl().size()>0){
                            Handler handler=new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startLoading(getResources().getString(R.string.msg_dialog_title_loading));
                                    int i=0;
                                    for(DataImgUrl e :data.getHeader().getImgurl()){
                                        new DownloadImageTask(photoAdapter,i,tempPhotoData,data.getHeader().getImgurl().size(),e).execute(e.getImgurl());
                                        i++;
                                    }
                                }
                            },100);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "handleMessage: ", e);
            }
        }
    };
    /**
     * Same thread-then-handler pattern as the detail request, posting to updateRemarkHandler.
     */
    private void updateRemarkThread(boolean showLoadingDialog,String errorNo, String remark) {
        Log.d(TAG, "Enter into updateRemarkThread");
        if(showLoadingDialog) {
            startLoading(getResources().getString(R.string.msg_dialog_title_loading));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getApplicationContext());
                ResultBase result = httpAdapter.updateStackerErrorRemark(errorNo, remark);
                Message msg = updateRemarkHandler.obtainMessage();
                msg.obj = result;
                updateRemarkHandler.sendMessage(msg);
            }
        }).start();
    }
    /**
     * On success the new photos are stored and the activity finishes at once. The store-and-upload
     * chain keeps running in the background on the application context.
     */
    Handler updateRemarkHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                endLoading();
                ResultBase result = (ResultBase) msg.obj;
                if (result == null) {
                    Toast.makeText(getApplicationContext(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else if(result.isLogout()){
                    return;
                } else {
                    if (!result.isStatus()) {
                        Toast.makeText(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "handleMessage: " + result.getMessage());
                    } else {
                        insertPhotos(tempPhotoData);
                        finish();
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "handleMessage: ", e);
            }
        }
    };
    private void deletePhotoThread(boolean showLoadingDialog,Long id) {
        Log.d(TAG, "Enter into deletePhotoThread");
        if(showLoadingDialog) {
            startLoading(getResources().getString(R.string.msg_dialog_title_loading));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getApplicationContext());
                ResultBase result = httpAdapter.deletePhotoForStackerError(id);
                Message msg = deletePhotoHandler.obtainMessage();
                msg.obj = result;
                deletePhotoHandler.sendMessage(msg);
            }
        }).start();
    }
    Handler deletePhotoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                endLoading();
                ResultBase result = (ResultBase) msg.obj;
                if (result == null) {
                    Toast.makeText(getApplicationContext(), R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
                } else if(result.isLogout()){
                    return;
                } else {
                    if (!result.isStatus()) {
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
     * Only photos with a null file id, the ones not yet on the server, are copied to entities. The
     * insert runs on the io scheduler, and on completion the rows are read back on the main
     * thread. The data parameter hides the report field.
     */
    private void insertPhotos(List<DataPhoto> data){
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<PhotoEntity> entities =new ArrayList<>();
                for (DataPhoto i : data){
                    if(i.getFile_id()==null){
                        entities.add(i.copyToEntity());
                    }
                }
                Log.d(TAG, "insertPhotos: entities.size() : "+entities);
                AppDatabase.getInstance(getApplicationContext())
                        .getPhotoDao()
                        .insertPhotoEntities(entities)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CompletableObserver() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }
                            @Override
                            public void onComplete() {
                                Log.d(TAG, "onComplete: ");
                                _getPhotoEntities();
                            }
                            @Override
                            public void onError(Throwable e) {
                                Log.d(TAG, "onError: "+e.getMessage());
                                Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        }).start();
    }

    /**
     * Reads the stored rows for the current error number and starts uploading from index 0, but
     * only when at least one row comes back.
     */
    private void _getPhotoEntities() {
        Log.d(TAG, "Enter into _getPhotoEntities");
        AppDatabase.getInstance(getApplicationContext())
                .getPhotoDao()
                .getPhotoEntitiesByErrorNo(data.getHeader().getError_no())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<PhotoEntity>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                    @Override
                    public void onSuccess (List<PhotoEntity> entities) {
                        Log.d(TAG, "Enter into _getPhotoEntities size() : "+entities.size());
                        // Saved in a field because the upload and delete steps reach rows by index
                        // across threads.
                        entitiesForPhoto = (ArrayList<PhotoEntity>) entities;
                        if(entitiesForPhoto!=null && entitiesForPhoto.size() > 0){
                            uploadPhotoForStackerErrorThread(0);
                        }
                    }
                    @Override
                    public void onError (Throwable e){
                        Log.d(TAG, "onError: "+e.getMessage());
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }
    /**
     * Uploads the row at index on a worker thread. The index rides along in msg.arg1 so the
     * handler knows which row to delete next.
     */
    private void uploadPhotoForStackerErrorThread(final int index) {
        Log.d(TAG, "Enter into uploadPhotoForStackerErrorThread index : "+index);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(getApplicationContext());
                ResultBase result = httpAdapter.uploadPhotoForStackerError(entitiesForPhoto.get(index));
                Message msg = uploadPhotoForStackerErrorHandler.obtainMessage();
                msg.obj = result;
                msg.arg1 = index;
                uploadPhotoForStackerErrorHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Shows no loading dialog. A successful upload deletes that row locally, and that deletion
     * moves the chain on. A null, failed or logout result ends the chain and leaves the remaining
     * rows stored.
     */
    Handler uploadPhotoForStackerErrorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                ResultBase result = (ResultBase) msg.obj;
                if (result != null) {
                    if(result.isLogout()){
                        return;
                    }else if (!result.isStatus()) {
                        Log.d(TAG, "handleMessage: " + result.getMessage());
                    } else {
                        _deletePhotoByFileNameForStackerError(msg.arg1);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "handleMessage: ", e);
            }
        }
    };
    /**
     * Deletes the uploaded row by its file name, then moves on whether the delete completes or
     * errors. With 3 rows, indices 0, 1 and 2 run, and after index 2 nextIndex is 3, which equals
     * the size, so the chain stops.
     */
    private void _deletePhotoByFileNameForStackerError(final int index) {
        Log.d(TAG, "Enter into _deletePhotoByFileNameForStackerError index : "+index);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int nextIndex=index+1;
                AppDatabase.getInstance(getApplicationContext())
                        .getPhotoDao()
                        .deletePhotoByFileName(entitiesForPhoto.get(index).getFilename())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CompletableObserver() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }
                            @Override
                            public void onComplete() {
                                Log.d(TAG, "onComplete: ");
                                if(entitiesForPhoto.size()!=nextIndex){
                                    uploadPhotoForStackerErrorThread(nextIndex);
                                }
                            }
                            @Override
                            public void onError(Throwable e) {
                                Log.d(TAG, "onError: ");
                                if(entitiesForPhoto.size()!=nextIndex){
                                    uploadPhotoForStackerErrorThread(nextIndex);
                                }
                            }
                        });
            }
        }).start();
    }
    /**
     * Reuses one DialogLoading instance for every request on this screen.
     */
    public void startLoading(String msg) {
        if (dailogLoading == null)
            dailogLoading = new DialogLoading();
        dailogLoading.startLoading(this, msg);
    }
    public void endLoading() {

        if (dailogLoading == null)
            return;
        dailogLoading.endLoading();
    }
    /**
     * Downloads one server image per task and appends it to the shared photo list on the main
     * thread. It holds the adapter, its position and the total count so the last task can end the
     * loading dialog.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        PhotoNewAdapter adapter;
        int index;
        List<DataPhoto> data;
        int size;
        DataImgUrl dataImgUrl;
        public DownloadImageTask(PhotoNewAdapter adapter,int index,List<DataPhoto> bitmaps,int size,DataImgUrl dataImgUrl) {
            this.adapter = adapter;
            this.index = index;
            this.data = bitmaps;
            this.size=size;
            this.dataImgUrl=dataImgUrl;
        }

        /**
         * The stream is closed by try-with-resources. Any failure is logged and yields a null
         * bitmap.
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
         * Always appends a DataPhoto, even when the bitmap is null. The server id goes in as file
         * id, so deleting this photo triggers a server delete and insertPhotos skips it. For 3
         * URLs, the task with index 2 ends the loading dialog.
         */
        protected void onPostExecute(Bitmap result) {
            DataPhoto d=new DataPhoto();
            d.setBitmap(result);
            d.setFile_id(dataImgUrl.getId());
            data.add(d);
            adapter.setData(data);
            if(size-1==index)
                endLoading();
        }
    }
}
