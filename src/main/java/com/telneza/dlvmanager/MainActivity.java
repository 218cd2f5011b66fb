/*
 * Hosts every screen of the app in one activity and carries out the work its fragments hand up. On
 * first creation it shows either the login overlay or the main screen; the login and QR-scan
 * callbacks swap in a fresh main screen, and logout reverses that. Camera and album requests store
 * one callback, which onActivityResult fills with file paths and then clears. Photo rows are
 * stored through the photo DAO on an io thread and uploaded one at a time on background threads.
 * Each step returns to the main thread, where photoQueues keeps at most one upload chain running
 * per task.
 */
package com.telneza.dlvmanager;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telneza.dlvmanager.Callback.InterfaceCameraCallBack;
import com.telneza.dlvmanager.adapter.HttpAdapter;
import com.telneza.dlvmanager.carCheckManage.carError.ActivityCarErrorLayer2;
import com.telneza.dlvmanager.carCheckManage.carUnlock.ActivityCarUnlockDetail;
import com.telneza.dlvmanager.data.DataLogin;
import com.telneza.dlvmanager.data.LocalSet;
import com.telneza.dlvmanager.data.PublicData;
import com.telneza.dlvmanager.data.ResultBase;
import com.telneza.dlvmanager.data.carErrorDetail.DataCarErrorDetail;
import com.telneza.dlvmanager.data.lowTempCageRecord.DataLowTempCageInit;
import com.telneza.dlvmanager.data.lowTempCageRecord.DataLowTempCageInitStation;
import com.telneza.dlvmanager.data.lowTempCageRecord.ResultLowTempCageInit;
import com.telneza.dlvmanager.database.AppDatabase;
import com.telneza.dlvmanager.database.PhotoEntity;
import com.telneza.dlvmanager.dialog.DialogLoading;
import com.telneza.dlvmanager.stackManage.stackerError.ActivityStackerErrorLayer2;
import com.telneza.dlvmanager.utils.Utils;
import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import io.reactivex.CompletableObserver;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The one host activity. Full screens are BaseFragments replaced into R.id.layoutRoot, overlays
 * (login, notifications, QR scan and the deliver sub-screens) are added into R.id.layoutLogin.
 * It owns the shared loading dialog, the camera/album requests of its fragments and the photo
 * upload queue that must keep running after a fragment has popped.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Runtime class name, used as the log tag.
     */
    String TAG = getClass().getName();

    /**
     * Filled by startSetting after login. Read by the low-temp-cage and ship-delivery screens,
     * which are separate activities, hence static.
     */
    public static DataLowTempCageInit lowTempCageInit;
    /**
     * Empty until startSetting's answer arrives, then replaced by the server's station list rather
     * than filled; a failed load leaves both static fields as they were.
     */
    public static List<DataLowTempCageInitStation> searchStation = new ArrayList<>();

    ImageView imgScan;
    /**
     * Created on the first startLoading and reused after that, so one dialog serves every
     * fragment.
     */
    DialogLoading dailogLoading;
    /**
     * Holds only the latest camera or album request's callback: a second request made before the
     * first returns replaces it, and onActivityResult clears it after one delivery.
     */
    InterfaceCameraCallBack interfaceCameraCallBack;
    /**
     * Set only on the pre-Lollipop camera path, where it is the MediaStore row the camera writes
     * into.
     */
    Uri imageUri = null;
    /**
     * Created with the activity on the main thread, so runnables posted from the upload threads
     * run there.
     */
    Handler handler = new Handler();
    // Queries waiting for the running upload chain of their task to end.
    private final Map<String, List<Single<List<PhotoEntity>>>> photoQueues = new HashMap<>();

    //推播訊息：顯示通知紀錄
    BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered only between onResume and onPause, so a broadcast sent while the activity
            // is paused opens nothing here.
            showNotify();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Callbacks are set whenever one of these fragments attaches. Registered before
        // super.onCreate, which re-attaches the fragments restored after a recreation.
        getSupportFragmentManager().addFragmentOnAttachListener((fm, fragment) -> {
            // Callbacks are not saved with a fragment, so setting them on every attach keeps a
            // restored login or scan screen working after recreation.
            if (fragment instanceof FragmentLogin) {
                ((FragmentLogin) fragment).setOnCallBack(new FragmentLogin.Callback() {
                    @Override
                    public void onLogin(DataLogin data) {
                        // An empty order number and station code open the main screen without
                        // going to any order.
                        showMain("", "");
                    }
                });
            } else if (fragment instanceof FragmentQRCodeScan) {
                ((FragmentQRCodeScan) fragment).setOnCallBack(new FragmentQRCodeScan.Callback() {
                    @Override
                    public void onGoDeliverDetail(String orderId, String station_cd) {
                        // Pops every back-stack entry, the scan overlay included, so nothing
                        // covers the main screen when it opens the order.
                        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        showMain(orderId, station_cd);
                    }

                    @Override
                    public void onBackPressed() {
                        // The scan screen is popped by Back itself (onBackPressed below) or by its
                        // own popBackStack, so nothing is popped here.
                    }
                });
            }
        });
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        imgScan = findViewById(R.id.imgScan);
        imgScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores the second of two quick taps so that two scan overlays are not stacked.
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                addFragmentFromBottom(FragmentQRCodeScan.newInstance());
            }
        });

        // Runs only on first creation: after a recreation the fragment manager restores the
        // fragments already added, and adding them again would stack duplicates.
        if (savedInstanceState == null) {
            if (!new LocalSet(this).isLoginFlag()) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.layoutLogin, FragmentLogin.newInstance(), FragmentLogin.class.getName())
                        .commit();
            } else {
                showMain("", "");
                // Only the notification's intent carries CLEAR_TOP; WelcomeActivity's has no flags.
                if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                    showNotify();
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent pointing at the newest intent, so later reads of its flags see this one.
        setIntent(intent);
        showNotify();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(PublicData.BROADCAST_MESSAGE);
        // RECEIVER_NOT_EXPORTED, available from Android 13, keeps broadcasts from other apps away
        // from this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(messageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(messageReceiver, filter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume; unregistering a receiver that is not
        // registered throws, so the two calls must stay in these matching callbacks.
        unregisterReceiver(messageReceiver);
    }

    /**
     * Back goes to the top fragment's onBackPressed first; unless it returns true the back stack
     * is popped as usual.
     */
    @Override
    public void onBackPressed() {
        // The overlay container is checked first because its fragments sit above layoutRoot.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layoutLogin);
        if (fragment == null) {
            fragment = getSupportFragmentManager().findFragmentById(R.id.layoutRoot);
        }
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackPressed()) {
            return;
        }
        // Pops the top back-stack entry, or finishes the activity when the stack is empty.
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // super hands the result on to the fragment that asked (FragmentLogin).
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showMain(String ordNo, String stationCD) {
        // commitAllowingStateLoss lets this run from a callback that fires after the state is
        // saved, where commit would throw; such a change can be lost if the activity is then
        // recreated.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layoutRoot, FragmentMain.newInstance(ordNo, stationCD), FragmentMain.class.getName())
                .commitAllowingStateLoss();
    }

    /**
     * Shows the notification history over the current screen, once, and only while logged in.
     */
    private void showNotify() {
        if (!new LocalSet(this).isLoginFlag()) {
            return;
        }
        // Found by the class-name tag that addFragmentFromBottom sets, so a second push while the
        // list is open adds nothing.
        if (getSupportFragmentManager().findFragmentByTag(FragmentNotify.class.getName()) != null) {
            return;
        }
        addFragmentFromBottom(FragmentNotify.newInstance());
    }

    private void addFragmentFromBottom(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The new fragment slides in from the bottom and slides back out to the bottom on pop,
        // while the screen beneath holds still both ways.
        ft.setCustomAnimations(R.animator.in_from_bottom, R.animator.hold, R.animator.hold, R.animator.out_to_bottom);
        ft.add(R.id.layoutLogin, fragment, fragment.getClass().getName());
        // Each overlay is its own back-stack entry, so Back removes only the top one.
        ft.addToBackStack(fragment.getClass().getName());
        ft.commit();
    }

    /**
     * Ends the session: clears the login state, empties the back stack and shows the login
     * screen. Several handlers may report a logout at once; only the first one acts.
     */
    public void logoutProce() {
        LocalSet localSet = new LocalSet(this);
        // A second logout report finds the flag already cleared and returns, so the login screen
        // is not added twice.
        if (!localSet.isLoginFlag()) {
            return;
        }
        localSet.setLoginFlag(false);
        localSet.setDataLogin(null);
        localSet.saveSet();
        setIsScannable(false);

        FragmentManager fm = getSupportFragmentManager();
        // Drops every overlay; popBackStack is queued, and the transaction below is committed
        // after it.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction ft = fm.beginTransaction();
        // The main screen is never on the back stack, because showMain replaces without
        // addToBackStack, so it has to be removed by its tag.
        Fragment main = fm.findFragmentByTag(FragmentMain.class.getName());
        if (main != null) {
            ft.remove(main);
        }
        ft.add(R.id.layoutLogin, FragmentLogin.newInstance(), FragmentLogin.class.getName());
        ft.commit();
    }

    public void setIsScannable(boolean isScannable) {
        imgScan.setVisibility(isScannable ? View.VISIBLE : View.GONE);
    }

    /**
     * Loads the low-temp-cage init data (stations and error types) once after login.
     */
    public void startSetting() {
        // The HTTP call blocks, so it runs on its own thread and hands the result to the
        // main-thread handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAdapter httpAdapter = new HttpAdapter(MainActivity.this);
                ResultLowTempCageInit result = httpAdapter.getLowTempCageInit();
                Message msg = getLowTempCageInitHandler.obtainMessage();
                msg.obj = result;
                getLowTempCageInitHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * A Handler built with no arguments binds to the creating thread, here the main thread, so the
     * toasts and static field writes below happen there.
     */
    Handler getLowTempCageInitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ResultLowTempCageInit result = (ResultLowTempCageInit) msg.obj;
            // Null means the request failed in the network or parsing layer.
            if (result == null) {
                Toast.makeText(MainActivity.this, R.string.msg_internet_error, Toast.LENGTH_SHORT).show();
            } else if (result.isLogout()) {
                // The server reports the session as ended, so the app logs out instead of showing
                // a message.
                logoutProce();
            } else if (!result.isStatus()) {
                Toast.makeText(MainActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
            } else {
                lowTempCageInit = result.getData();
                searchStation = lowTempCageInit.getCome_from_station();
            }
        }
    };

    public void startLoading(String msg) {
        if (dailogLoading == null) {
            dailogLoading = new DialogLoading();
        }
        dailogLoading.startLoading(this, msg);
    }

    public void endLoading() {
        // Nothing to close if loading was never started.
        if (dailogLoading == null) return;
        dailogLoading.endLoading();
    }

    /************************************************************************************************Camera / Album**********************************************************************************************************************/
    public void getCamera(InterfaceCameraCallBack interfaceCameraCallBack) {
        // The callback is kept until onActivityResult delivers a result.
        this.interfaceCameraCallBack = interfaceCameraCallBack;
        uploadPhotoCamera();
    }

    public void getAlbum(int imgCount, InterfaceCameraCallBack interfaceCameraCallBack) {
        this.interfaceCameraCallBack = interfaceCameraCallBack;
        Intent intent = new Intent(this, ImagesSelectorActivity.class);
        // max number of images to be selected
        intent.putExtra("selector_max_image_number", imgCount);
        // min size of image which will be shown; to filter tiny images (mainly icons)
        intent.putExtra("selector_min_image_size", 100);
        // show camera or not
        intent.putExtra("selector_show_camera", false);
        // The chosen images come back under GALLERY_REQUEST_CODE as a list of path strings under
        // selector_results.
        startActivityForResult(intent, PublicData.GALLERY_REQUEST_CODE);
    }

    private void uploadPhotoCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // One fixed file in the storage root is reused by every capture; deleting it first
            // means a capture that writes nothing cannot hand back an earlier photo.
            File tmpFile = new File(Environment.getExternalStorageDirectory(), "image.jpg");
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
            // The camera app gets a content URI for the file; the authority must match a
            // FileProvider declared for this package with the .provider suffix.
            Uri outputFileUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", tmpFile);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            startActivityForResult(cameraIntent, PublicData.FUN_PHOTO_CAMERA_21);
        } else {
            String fileName = "new-photo-name.jpg";
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, fileName);
            values.put(MediaStore.Images.Media.DESCRIPTION, "Image capture by camera");
            // Older devices get a new MediaStore row, and its URI is kept in imageUri so that
            // onActivityResult can find the photo.
            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(intent, PublicData.FUN_PHOTO_CAMERA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super hands the results of the fragments' own requests on to them.
        super.onActivityResult(requestCode, resultCode, data);
        List<String> photoList = new ArrayList<>();
        switch (requestCode) {
            case PublicData.FUN_PHOTO_CAMERA:
                // imageUri is also null when the MediaStore insert gave back no row.
                if (resultCode == RESULT_CANCELED || imageUri == null)
                    return;
                String newFileName = imageUri.getPath();
                String lcpath = newFileName.toLowerCase();
                // A path with none of these image extensions is treated as a content path and
                // resolved to a file path; indexOf also lets .tiff through, since that name
                // contains .tif.
                if (lcpath.indexOf(".jpg") < 0 && lcpath.indexOf(".bmp") < 0
                        && lcpath.indexOf(".png") < 0 && lcpath.indexOf(".jpeg") < 0
                        && lcpath.indexOf(".tif") < 0) {
                    newFileName = Utils.getRealPathFromURI(this, imageUri);
                }
                // An empty resolved path gets a toast and no callback, and the stored callback
                // stays set.
                if (newFileName.length() <= 0) {
                    Toast.makeText(this, "檔案格式錯誤!", Toast.LENGTH_SHORT).show();
                    return;
                }
                photoList.add(newFileName);
                break;
            case PublicData.FUN_PHOTO_CAMERA_21:
                if (resultCode == RESULT_CANCELED)
                    return;
                // Rebuilt from the same directory and name that uploadPhotoCamera used, because a
                // capture with EXTRA_OUTPUT returns no path.
                photoList.add(Environment.getExternalStorageDirectory() + "/image.jpg");
                break;
            case PublicData.GALLERY_REQUEST_CODE:
                if (resultCode != RESULT_OK)
                    return;
                // Only RESULT_OK reaches this line, and the selector's result intent is read
                // without a null check.
                photoList.addAll(data.getStringArrayListExtra("selector_results"));
                break;
            default:
                // Other request codes belong to fragments and have already been passed on by
                // super.
                return;
        }
        // Cleared after one delivery so that a later result cannot reach a screen that has gone.
        if (interfaceCameraCallBack != null) {
            interfaceCameraCallBack.onCameraComplete(photoList);
            interfaceCameraCallBack = null;
        }
    }

    /************************************************************************************************Activities**********************************************************************************************************************/
    public void goToActivityCarErrorLayer2(DataCarErrorDetail data, String status, String user) {
        Intent intent = new Intent(this, ActivityCarErrorLayer2.class);
        // DataCarErrorDetail is put as an extra, so it has to stay Serializable or Parcelable for
        // this to compile.
        intent.putExtra("data", data);
        intent.putExtra("status", status);
        intent.putExtra("user", user);
        startActivity(intent);
    }

    public void goToActivityStackerErrorLayer2(DataCarErrorDetail data, String status, String user) {
        Intent intent = new Intent(this, ActivityStackerErrorLayer2.class);
        intent.putExtra("data", data);
        intent.putExtra("status", status);
        intent.putExtra("user", user);
        startActivity(intent);
    }

    public void goToActivityCarUnlockDetail(DataCarErrorDetail data) {
        Intent intent = new Intent(this, ActivityCarUnlockDetail.class);
        intent.putExtra("data", data);
        startActivity(intent);
    }

    /************************************************************************************************OfflineData**********************************************************************************************************************/
    /**
     * Stores the check photos and uploads them. The calling fragment pops right after, so the
     * queue runs here.
     */
    public void _insertPhotosForCarCheck(ArrayList<PhotoEntity> entities) {
        _insertPhotosAndUpload(entities, "carCheck");
    }

    /**
     * Same path as the car check, under the stackerCheck queue.
     */
    public void _insertPhotosForStackerCheck(ArrayList<PhotoEntity> entities) {
        _insertPhotosAndUpload(entities, "stackerCheck");
    }

    public void _getPhotosForLowTempCage() {
        // Uploads rows already stored for the low-temp cage; nothing is inserted here.
        _getPhotos(AppDatabase.getInstance(getApplicationContext()).getPhotoDao().getPhotoEntitiesForLowTempCage(), "lowTempCage");
    }

    public void _getPhotosForShipDeliveryByType(String type) {
        // Every type shares the shipDelivery queue, so a query for one type waits for a running
        // chain of another type.
        _getPhotos(AppDatabase.getInstance(getApplicationContext()).getPhotoDao().getPhotoEntitiesForShipDeliveryByType(type), "shipDelivery");
    }

    private void _insertPhotosAndUpload(ArrayList<PhotoEntity> entities, final String task) {
        Log.d(TAG, "_insertPhotosAndUpload " + task + " size() : " + entities.size());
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
                        // Any task other than carCheck reads the stacker rows.
                        if (task.equals("carCheck")) {
                            _getPhotos(AppDatabase.getInstance(getApplicationContext()).getPhotoDao().getPhotoEntitiesForCarCheck(), task);
                        } else {
                            _getPhotos(AppDatabase.getInstance(getApplicationContext()).getPhotoDao().getPhotoEntitiesForStackerCheck(), task);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a failed insert the upload chain is not started.
                        Log.d(TAG, "onError: " + e.getMessage());
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Reads every stored row of the task, so rows left by an earlier chain that stopped are
     * uploaded again, and starts the upload chain at index 0. While a chain of the task runs,
     * the query waits until that chain ends.
     */
    private void _getPhotos(Single<List<PhotoEntity>> query, final String task) {
        // A list in photoQueues marks a running chain of the task, and its entries are queries
        // waiting their turn; every callback in this class touches the map on the main thread.
        List<Single<List<PhotoEntity>>> queue = photoQueues.get(task);
        if (queue != null) {
            queue.add(query);
            return;
        }
        // The empty list marks the chain as running before the asynchronous query returns, so
        // calls made in the meantime queue up instead of starting a second chain.
        photoQueues.put(task, new ArrayList<Single<List<PhotoEntity>>>());
        query.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<PhotoEntity>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(List<PhotoEntity> photoEntities) {
                        Log.d(TAG, "_getPhotos " + task + " size() : " + photoEntities.size());
                        if (photoEntities.size() > 0) {
                            // Starts at index 0, and each successful step moves on by one.
                            uploadPhotoThread(photoEntities, 0, task);
                        } else {
                            // An empty result ends the chain at once so that the next waiting
                            // query can start.
                            _endPhotoChain(task);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "onError: " + e.getMessage());
                        _endPhotoChain(task);
                    }
                });
    }

    private void _endPhotoChain(String task) {
        // Removing the entry marks the task idle. If queries are waiting, the first one starts a
        // new chain and the rest move into that chain's list; with q1 and q2 waiting, q1 starts
        // and the new list holds q2.
        List<Single<List<PhotoEntity>>> queue = photoQueues.remove(task);
        if (queue != null && !queue.isEmpty()) {
            _getPhotos(queue.remove(0), task);
            // get cannot return null here, because _getPhotos has just put a new list
            // synchronously, and its query result arrives later on the main thread.
            photoQueues.get(task).addAll(queue);
        }
    }

    /**
     * Uploads one row. Only a successful upload deletes that row, and only that delete starts the
     * next upload, so a failed upload ends the chain and leaves the rest in the database.
     */
    private void uploadPhotoThread(final List<PhotoEntity> entities, final int index, final String task) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Built on this thread so that each upload reads the current login token.
                HttpAdapter httpAdapter = new HttpAdapter(getApplicationContext());
                PhotoEntity entity = entities.get(index);
                final ResultBase result;
                // lowTempCage has its own endpoint, and any task not named in the other cases,
                // such as shipDelivery, goes to the ship-delivery endpoint.
                switch (task) {
                    case "carCheck": // a check's photos belong to the error report its answer numbers
                        result = httpAdapter.uploadPhotoForCarError(entity);
                        break;
                    case "stackerCheck":
                        result = httpAdapter.uploadPhotoForStackerError(entity);
                        break;
                    case "lowTempCage":
                        result = httpAdapter.uploadPhotoForLowTempCage(entity);
                        break;
                    default:
                        result = httpAdapter.uploadPhotoForShipDelivery(entity);
                        break;
                }
                // Moves back to the main thread before touching photoQueues or the database.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A network failure or an ended session stops the chain. The row and the
                        // rest of the list stay stored for the task's next query, and no logout is
                        // started here.
                        if (result == null || result.isLogout()) {
                            _endPhotoChain(task);
                            return;
                        }
                        if (!result.isStatus()) {
                            Log.d(TAG, "uploadPhotoThread: " + result.getMessage());
                            _endPhotoChain(task);
                            return;
                        }
                        // The only branch that lets the chain continue.
                        _deletePhotoByFileName(entities, index, task);
                    }
                });
            }
        }).start();
    }

    private void _deletePhotoByFileName(final List<PhotoEntity> entities, final int index, final String task) {
        // With 3 rows, deleting index 2 gives nextIndex 3, which equals the size, so the chain
        // ends.
        final int nextIndex = index + 1;
        AppDatabase.getInstance(getApplicationContext())
                .getPhotoDao()
                .deletePhotoById(entities.get(index).getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                        if (entities.size() != nextIndex) {
                            uploadPhotoThread(entities, nextIndex, task);
                        } else {
                            _endPhotoChain(task);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "onError: " + e.getMessage());
                        // A failed delete still moves on; the uploaded row stays stored and is
                        // read and sent again by the task's next query.
                        if (entities.size() != nextIndex) {
                            uploadPhotoThread(entities, nextIndex, task);
                        } else {
                            _endPhotoChain(task);
                        }
                    }
                });
    }
}
