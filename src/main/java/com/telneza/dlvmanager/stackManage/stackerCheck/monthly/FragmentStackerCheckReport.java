/*
 * Shows one item of a monthly stacker check so the user can edit its remark and attach photos,
 * with station key, inspector name, today's date and car number shown as context. In onCreate the
 * item's photos are copied from the static FragmentStackerCheckMonthly.photoDataList into a
 * private working list. Camera, album and delete actions change only that copy. Send writes the
 * remark and photo flags onto the item, stores the copy back into the shared list, then pops the
 * back stack. Back pops without storing the copy, so those photo edits are dropped.
 */
package com.telneza.dlvmanager.stackManage.stackerCheck.monthly;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.telneza.dlvmanager.BaseFragment;
import com.telneza.dlvmanager.Callback.InterfaceCameraCallBack;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.adapter.PhotoNewAdapter;
import com.telneza.dlvmanager.data.DataPhoto;
import com.telneza.dlvmanager.data.DataPhotoList;
import com.telneza.dlvmanager.data.LocalSet;
import com.telneza.dlvmanager.data.PublicData;
import com.telneza.dlvmanager.data.item.DataItemLayer2;
import com.telneza.dlvmanager.dialog.DialogCamera;
import com.telneza.dlvmanager.utils.Utils;
import com.telneza.dlvmanager.view.MarginItemDecoration;
import com.telneza.dlvmanager.view.RemindDialogFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class FragmentStackerCheckReport extends BaseFragment {

    String TAG = getClass().getName();
    ConstraintLayout cameraLayout;
    ImageView imgBack;
    TextView txtTitle;
    TextView nameTextView;
    TextInputEditText remarkTextInputEditText;
    Button sendButton;
    RecyclerView photoRecyclerView;
    PhotoNewAdapter photoAdapter;
    TextView stationKeyTextView;
    TextView dateTextView;
    TextView carNoTextView;
    TextView userTextview;
    DataItemLayer2 item;
    /**
     * Working photo list for this screen, shared by reference with photoAdapter. Camera, album and
     * delete change it, and Send commits it to the shared list.
     */
    List<DataPhoto> photoData;
    String carType;
    /**
     * Maximum number of photos for this item. The camera tap handler compares the current count
     * against it, and the album picker is asked for only the remaining slots.
     */
    int imgLimit;
    String carNo;

    /**
     * Packs the arguments under the keys that onCreate reads back. Create the fragment through
     * this factory so item, imgLimit, carType and carNo are set before the views are built.
     */
    public static FragmentStackerCheckReport newInstance(DataItemLayer2 item,int imgLimit,String carType,String carNo){
        FragmentStackerCheckReport newFragment = new FragmentStackerCheckReport();
        Bundle bundle = new Bundle();
        bundle.putSerializable("item",item);
        bundle.putInt("imgLimit",imgLimit);
        bundle.putString("carType",carType);
        bundle.putString("carNo",carNo);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle!=null){
            item = (DataItemLayer2) bundle.getSerializable("item");
            imgLimit = bundle.getInt("imgLimit");
            carType = bundle.getString("carType");
            carNo = bundle.getString("carNo");
        }
        // Tracks whether the shared list already has an entry for this item, matched by error id.
        boolean find = false;
        try {
            // Ids are compared with intValue() so equal Integer values match even when they are
            // different objects. If several entries match, the photos of the last one win.
            for (DataPhotoList i : FragmentStackerCheckMonthly.photoDataList){
                if (i.getError_id().intValue() == item.getId().intValue()) {
                    find = true;
                    // A fresh list of cloned photos means adding, removing or changing photos here
                    // does not reach the shared entry until Send replaces it.
                    photoData = new ArrayList<>(i.getPhotoList().size());
                    for (DataPhoto j:i.getPhotoList()) {
                        photoData.add((DataPhoto) j.clone());
                    }
                }
            }
            // An item with no saved photos starts with an empty list, so the adapter and the limit
            // check have a list to work with.
            if (!find) photoData = new ArrayList<>();
        } catch (Exception e) {
            // Any failure while copying is only reported as a toast with the exception message;
            // the fragment keeps loading.
            Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is reused when the fragment comes back from the back stack, so inflating,
        // binding and setEvents run only once per fragment instance and the listeners are not
        // registered twice.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_stacker_check_report, container, false);
            cameraLayout = (ConstraintLayout) rootView.findViewById(R.id.camera_layout);
            imgBack = rootView.findViewById(R.id.imgBack);
            txtTitle = rootView.findViewById(R.id.txtTitle);
            nameTextView = rootView.findViewById(R.id.name_textview);
            stationKeyTextView = rootView.findViewById(R.id.station_key_textview);
            dateTextView = rootView.findViewById(R.id.date_textview);
            carNoTextView = rootView.findViewById(R.id.car_no_textview);
            userTextview = rootView.findViewById(R.id.user_textview);
            remarkTextInputEditText = rootView.findViewById(R.id.remark_textinputedittext);
            sendButton = rootView.findViewById(R.id.send_button);
            photoRecyclerView = rootView.findViewById(R.id.photo_recyclerview);
            setEvents();
        }
        return rootView;
    }

    private void setEvents(){
        txtTitle.setText(carType);
        nameTextView.setText(item.getName());
        remarkTextInputEditText.setText(item.getRemark());
        LocalSet localSet = new LocalSet(getContext());
        if (localSet.getDataLogin()!=null) {
            if (localSet.getDataLogin().getOriginal()!=null) {
                if (localSet.getDataLogin().getOriginal().getData()!=null) {
                    // Each level of the stored login data may be null or empty. Only the first
                    // data entry supplies the station key and inspector name, and each label is
                    // left unset when its value is null.
                    if (localSet.getDataLogin().getOriginal().getData().size()>0) {
                        if (localSet.getDataLogin().getOriginal().getData().get(0).getS_key()!=null) {
                            stationKeyTextView.setText("站所代號 "+localSet.getDataLogin().getOriginal().getData().get(0).getS_key());
                        }
                        if (localSet.getDataLogin().getOriginal().getData().get(0).getName()!=null) {
                            userTextview.setText("檢查人員 : "+localSet.getDataLogin().getOriginal().getData().get(0).getName());
                        }
                    }
                }
            }
        }
        // Shows the device's current date at the moment the view is built, not a date stored on
        // the item.
        dateTextView.setText("日期 "+new SimpleDateFormat("yyyy/MM/dd").format(new Date()));
        carNoTextView.setText("車號 : "+carNo);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick())
                    return;
                // Leaving this way skips the commit in the send handler, so new or deleted photos
                // in the working list are not saved.
                getFragmentManager().popBackStack();
            }
        });

        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocks opening the picker once the count reaches the limit exactly. The camera
                // callback below adds every path it returns without checking the limit again.
                if (photoData.size()==imgLimit) {
                    Toast.makeText(getActivity(),"照片數量上限為"+ imgLimit,Toast.LENGTH_SHORT).show();
                    return;
                }
                DialogCamera dialogCamera = new DialogCamera();
                dialogCamera.setOnCallBack(new DialogCamera.Callback() {

                    @Override
                    public void onCameraClick() {
                        getActivityMain().getCamera(new InterfaceCameraCallBack() {
                            @Override
                            public void onCameraComplete(List<String> photoList) {
                                for (String s : photoList) {
                                    // Each returned path is resized with Utils.reSize. The bitmap
                                    // is kept for on-screen display and its string form from
                                    // Utils.Bitmap2String goes in img. Type and error id tie the
                                    // photo back to this item.
                                    Bitmap bmImg = Utils.reSize(s,2048);
                                    DataPhoto dataPhoto = new DataPhoto();
                                    dataPhoto.setBitmap(bmImg);
                                    dataPhoto.setImg(Utils.Bitmap2String(bmImg));
                                    dataPhoto.setType(item.getName());
                                    dataPhoto.setError_id(item.getId());
                                    // The filename is a formatted timestamp followed by a random
                                    // UUID, so two photos taken in the same millisecond still get
                                    // different names.
                                    dataPhoto.setFilename(PublicData.sdfYYYYMMDDHHMMSSSSS.format(new Date()) + UUID.randomUUID().toString()+".png");
                                    dataPhoto.setTask("stackerCheck");
                                    photoData.add(dataPhoto);
                                }
                                // Passes the same list object back to the adapter so the row
                                // redraws with the new photos.
                                photoAdapter.setData(photoData);
                            }
                        });
                    }

                    @Override
                    public void onAlbumClick() {
                        // Asks the album only for the free slots. For example, with imgLimit 5 and
                        // 3 photos already attached, getAlbum is called with 2.
                        int imgCount = imgLimit - photoData.size();
                        getActivityMain().getAlbum(imgCount, new InterfaceCameraCallBack() {
                            @Override
                            public void onCameraComplete(List<String> photoList) {
                                for (String s : photoList) {
                                    Bitmap bmImg = Utils.reSize(s,2048);
                                    DataPhoto dataPhoto = new DataPhoto();
                                    dataPhoto.setBitmap(bmImg);
                                    dataPhoto.setImg(Utils.Bitmap2String(bmImg));
                                    dataPhoto.setType(item.getName());
                                    dataPhoto.setError_id(item.getId());
                                    dataPhoto.setFilename(PublicData.sdfYYYYMMDDHHMMSSSSS.format(new Date()) + UUID.randomUUID().toString()+".png");
                                    dataPhoto.setTask("stackerCheck");
                                    photoData.add(dataPhoto);
                                }
                                photoAdapter.setData(photoData);
                            }
                        });
                    }
                });
                dialogCamera.show(getFragmentManager(),dialogCamera.getClass().getName());
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick())
                    return;
                // The remark is updated only when the trimmed text is non-blank and differs from
                // the current remark. Clearing the field keeps the old remark. A changed remark
                // also sets newremark to "Y", and the flag is never reset here.
                if (!remarkTextInputEditText.getText().toString().trim().equals("") && !remarkTextInputEditText.getText().toString().trim().equals(item.getRemark())) { // Check User has Input Remark and is a New Remark
                    item.setRemark(remarkTextInputEditText.getText().toString().trim());
                    item.setNewremark("Y");
                }
                // haveimg reflects the working list at send time, so deleting every photo sets it
                // back to "N".
                if (photoData.size()>0){
                    item.setHaveimg("Y");
                }else{
                    item.setHaveimg("N");
                }
                boolean find = false;
                // Commits by handing the working list itself to every matching entry. If there is
                // no match, a new entry keyed by the item's id and name is appended, so later
                // visits to this item find these photos.
                for (DataPhotoList i : FragmentStackerCheckMonthly.photoDataList){
                    if (i.getError_id().intValue() == item.getId().intValue()) {
                        find = true;
                        i.setPhotoList(photoData);
                    }
                }
                if (!find){
                    DataPhotoList newData = new DataPhotoList();
                    newData.setType(item.getName());
                    newData.setError_id(item.getId());
                    newData.setPhotoList(photoData);
                    FragmentStackerCheckMonthly.photoDataList.add(newData);
                }
                Gson gson = new Gson();
                // Logs the updated item as JSON through Utils.customLogd before returning to the
                // previous screen.
                Utils.customLogd(gson.toJson(item),TAG);
                getFragmentManager().popBackStack();
            }
        });

        // The adapter is built around photoData, so onCreate must have assigned the list before
        // setEvents runs.
        photoAdapter = new PhotoNewAdapter(getContext(), photoData, new PhotoNewAdapter.Callback() {
            @Override
            public void onDeleteItem(final DataPhoto selectData) {

                // Deletion waits for confirmation in a RemindDialogFragment. Cancel leaves the
                // list unchanged.
                RemindDialogFragment dialog = RemindDialogFragment.newInstance("是否要刪除照片?");
                dialog.setOnConfirmListener(new RemindDialogFragment.OnConfirmListener() {

                    @Override
                    public void onConFirm() {
                        // Removing through the iterator avoids a ConcurrentModificationException
                        // while looping. Every element equal to selectData is removed, not just
                        // the first.
                        for (Iterator<DataPhoto> it = photoData.iterator(); it.hasNext(); ) {
                            DataPhoto temp = it.next();
                            if (temp.equals(selectData)) {
                                it.remove();
                            }
                        }
                        photoAdapter.setData(photoData);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show(getFragmentManager(), dialog.getClass().getName());
            }

            @Override
            public void onImageClick(Bitmap bitmap) {
                // Shows the tapped bitmap in a full-screen dialog. The activity window's
                // attributes are given MATCH_PARENT width and height and then applied to the
                // dialog window.
                final Dialog imageDialog = new Dialog(getContext(), R.style.FullActivity);
                WindowManager.LayoutParams windowParams = getActivity().getWindow().getAttributes();
                windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                imageDialog.getWindow().setAttributes(windowParams);
                ImageView image = getImageView(bitmap);
                imageDialog.setContentView(image);
                imageDialog.show();
                //點擊圖片可關閉
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imageDialog.dismiss();
                    }
                });
            }

            //利用ImageView載入圖片
            private ImageView getImageView(Bitmap bitmap) {
                // Builds a plain ImageView at wrap-content size holding the given bitmap, used as
                // the preview dialog's whole content.
                ImageView imageView = new ImageView(getContext());
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                imageView.setLayoutParams(layoutParams);
                imageView.setImageBitmap(bitmap);
                return imageView;
            }
        });
        // Photos are laid out as one horizontal scrolling row with MarginItemDecoration spacing
        // between items.
        photoRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        photoRecyclerView.addItemDecoration(new MarginItemDecoration(30, 1));
        photoRecyclerView.setAdapter(photoAdapter);

    }

}
