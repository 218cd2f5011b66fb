/*
 * Lets the user review and edit one check item: its remark and a list of attached photos from the
 * camera or album, up to imgLimit. onCreate copies the item's existing photos out of the static
 * FragmentStackerCheckDaily.photoDataList, so adding and deleting on this screen work on that
 * private copy. Only the send button writes back. It updates the item's remark and image flag,
 * stores the edited list into photoDataList (replacing matching entries or adding a new one), then
 * leaves the screen. The back button leaves without writing the list back, so the shared photos
 * keep their earlier state.
 */
package com.telneza.dlvmanager.stackManage.stackerCheck.daily;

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

    /**
     * The item being checked. Its id links it to entries in photoDataList through error_id, and
     * its name is copied into each new photo and each new list entry as the type.
     */
    DataItemLayer2 item;
    ConstraintLayout cameraLayout;
    TextInputEditText remarkTextInputEditText;
    RecyclerView photoRecyclerView;
    Button sendButton;
    PhotoNewAdapter photoAdapter;
    /**
     * Working copy of this item's photos. It is shared by reference with photoAdapter and handed
     * to photoDataList on send.
     */
    List<DataPhoto> photoData;

    /**
     * Maximum number of photos for this item. The camera button refuses to open the picker once
     * photoData holds exactly this many.
     */
    int imgLimit;
    String carType;
    String carNo;

    TextView nameTextView;
    TextView stationKeyTextView;
    TextView dateTextView;
    TextView carNoTextView;
    TextView userTextview;
    TextView txtTitle;
    ImageView imgBack;
    String TAG = this.getClass().getName();

    public FragmentStackerCheckReport() {
        // Required empty public constructor
    }

    /**
     * Puts the item, photo limit, car type and car number in the argument Bundle, so onCreate can
     * restore them after the framework recreates the fragment.
     */
    public static FragmentStackerCheckReport newInstance(DataItemLayer2 item , int imgLimit , String carType , String carNo) {
        FragmentStackerCheckReport fragment = new FragmentStackerCheckReport();
        Bundle args = new Bundle();
        args.putSerializable("item", item);
        args.putInt("imgLimit",imgLimit);
        args.putString("carType",carType);
        args.putString("carNo",carNo);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            item = (DataItemLayer2) args.getSerializable("item");
            imgLimit = args.getInt("imgLimit");
            carType = args.getString("carType");
            carNo = args.getString("carNo");
        }

        //設定照片資料
        boolean find = false;
        // Each DataPhoto is cloned so that edits here leave the list held in photoDataList
        // untouched until send. If more than one entry matches the item id, the copy from the last
        // match is kept.
        try{
            for(DataPhotoList i : FragmentStackerCheckDaily.photoDataList){
                if(i.getError_id().intValue() == item.getId().intValue()){
                    find = true;
                    photoData = new ArrayList<>(i.getPhotoList().size());
                    for(DataPhoto j : i.getPhotoList()){
                        photoData.add((DataPhoto) j.clone());
                    }
                }
            }

            // There is no saved entry for this item yet, so it starts with no photos.
            if(!find){
                photoData = new ArrayList<>();
            }
        }catch (Exception e){
            // Any failure while copying, such as a failed clone, is only reported as a short
            // toast.
            Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // rootView survives view recreation, so the views are bound and the listeners set only
        // once per fragment instance.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_stacker_check_report, container, false);
            cameraLayout = (ConstraintLayout) rootView.findViewById(R.id.camera_layout);
            imgBack  = (ImageView) rootView.findViewById(R.id.imgBack);
            txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);
            nameTextView = (TextView) rootView.findViewById(R.id.name_textview);
            stationKeyTextView = (TextView) rootView.findViewById(R.id.station_key_textview);
            dateTextView = (TextView) rootView.findViewById(R.id.date_textview);
            carNoTextView = (TextView) rootView.findViewById(R.id.car_no_textview);
            userTextview = (TextView) rootView.findViewById(R.id.user_textview);
            remarkTextInputEditText = (TextInputEditText) rootView.findViewById(R.id.remark_textinputedittext);
            sendButton = (Button) rootView.findViewById(R.id.send_button);
            photoRecyclerView = (RecyclerView) rootView.findViewById(R.id.photo_recyclerview);
            setEvents();
        }

        return rootView;
    }

    private void setEvents() {
        txtTitle.setText(carType);
        nameTextView.setText(item.getName());
        remarkTextInputEditText.setText(item.getRemark());

        LocalSet localSet = new LocalSet(getContext());
        // The station key and the inspector name each come from the first login data entry. Each
        // is shown only when that entry exists and the value is non-null.
        if (localSet.getDataLogin() != null && localSet.getDataLogin().getOriginal() != null
                && localSet.getDataLogin().getOriginal().getData() != null
                && localSet.getDataLogin().getOriginal().getData().size() > 0 ) {
            if(localSet.getDataLogin().getOriginal().getData().get(0).getS_key() != null){
                stationKeyTextView.setText("站所代號 " + localSet.getDataLogin().getOriginal().getData().get(0).getS_key());
            }

            if(localSet.getDataLogin().getOriginal().getData().get(0).getName() != null){
                userTextview.setText("檢查人員 : " + localSet.getDataLogin().getOriginal().getData().get(0).getName());
            }
        }

        dateTextView.setText("日期 " +new SimpleDateFormat("yyyy/MM/dd").format(new Date()));
        carNoTextView.setText("車號 : " + carNo);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Utils.isFastDoubleClick()){
                    return;
                }
                getFragmentManager().popBackStack();
            }
        });

        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Utils.isFastDoubleClick()){
                    return;
                }

                // The check is for equality with imgLimit. For example, with imgLimit 3 and three
                // photos attached, a toast shows the limit and no picker opens.
                if(photoData.size() == imgLimit){
                    Toast.makeText(getActivity(),"照片數量上限為" + imgLimit,Toast.LENGTH_SHORT).show();
                    return;
                }

                DialogCamera dialogCamera = new DialogCamera();
                dialogCamera.setOnCallBack(new DialogCamera.Callback() {
                    @Override
                    public void onCameraClick() {
                        // For each returned path, the image goes through Utils.reSize with 2048.
                        // It is kept both as a bitmap and as the string from Utils.Bitmap2String,
                        // and tagged with the item's name and id and the task "stackerCheck". The
                        // file name joins a timestamp, a random UUID and ".png", so photos taken
                        // in the same millisecond still get different names. The adapter is then
                        // refreshed with the whole list.
                        getActivityMain().getCamera(new InterfaceCameraCallBack() {

                            @Override
                            public void onCameraComplete(List<String> photoList) {
                                for(String s : photoList){
                                    Bitmap bmImg = Utils.reSize(s , 2048);
                                    DataPhoto photo = new DataPhoto();
                                    photo.setBitmap(bmImg);
                                    photo.setImg(Utils.Bitmap2String(bmImg));
                                    photo.setType(item.getName());
                                    photo.setError_id(item.getId());
                                    photo.setFilename(PublicData.sdfYYYYMMDDHHMMSSSSS.format(new Date()) + UUID.randomUUID().toString() + ".png");
                                    photo.setTask("stackerCheck");
                                    photoData.add(photo);
                                }

                                photoAdapter.setData(photoData);
                            }
                        });

                    }

                    @Override
                    public void onAlbumClick() {
                        // The album is asked for at most the remaining slots. With imgLimit 5 and
                        // 3 photos already attached, imgCount is 2.
                        int imgCount = imgLimit - photoData.size();
                        getActivityMain().getAlbum(imgCount,new InterfaceCameraCallBack() {

                            // Builds each picked photo exactly as the camera path does, then
                            // refreshes the adapter.
                            @Override
                            public void onCameraComplete(List<String> photoList) {
                                for(String s : photoList){
                                    Bitmap bmImg = Utils.reSize(s , 2048);
                                    DataPhoto photo = new DataPhoto();
                                    photo.setBitmap(bmImg);
                                    photo.setImg(Utils.Bitmap2String(bmImg));
                                    photo.setType(item.getName());
                                    photo.setError_id(item.getId());
                                    photo.setFilename(PublicData.sdfYYYYMMDDHHMMSSSSS.format(new Date()) + UUID.randomUUID().toString() + ".png");
                                    photo.setTask("stackerCheck");
                                    photoData.add(photo);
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
            public void onClick(View view) {
                if(Utils.isFastDoubleClick()){
                    return;
                }

                //備註有填寫且有修改才更新
                if(!remarkTextInputEditText.getText().toString().trim().equals("") &&
                   !remarkTextInputEditText.getText().toString().trim().equals(item.getRemark())
                ){
                    item.setRemark(remarkTextInputEditText.getText().toString().trim());
                    item.setNewremark("Y");
                }

                //檢查是否有照片
                if(photoData.size()>0){
                    item.setHaveimg("Y");
                }else{
                    item.setHaveimg("N");
                }

                // Every entry whose error_id matches the item's id is handed photoData through
                // setPhotoList.
                boolean find = false;
                for(DataPhotoList i : FragmentStackerCheckDaily.photoDataList){
                    if(i.getError_id().intValue() == item.getId().intValue()){
                        find = true;
                        i.setPhotoList(photoData);
                    }
                }

                // This is the first save for this item, so a new entry carrying its name, id and
                // photos is added to the shared list.
                if(!find){
                    DataPhotoList newData = new DataPhotoList();
                    newData.setType(item.getName());
                    newData.setError_id(item.getId());
                    newData.setPhotoList(photoData);
                    FragmentStackerCheckDaily.photoDataList.add(newData);
                }


                // Logs the updated item as JSON through Utils.customLogd under this class's tag
                // before returning to the previous screen.
                Gson gson = new Gson();
                Utils.customLogd(gson.toJson(item),TAG);
                getFragmentManager().popBackStack();
            }
        });

        photoAdapter = new PhotoNewAdapter(getContext(), photoData, new PhotoNewAdapter.Callback() {
            @Override
            public void onDeleteItem(DataPhoto data) {
                // A photo is removed only after the user confirms in the reminder dialog.
                // Cancelling leaves the list unchanged.
                RemindDialogFragment dialog = RemindDialogFragment.newInstance("是否要刪除照片?");
                dialog.setOnConfirmListener(new RemindDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConFirm() {
                        // Removing through the iterator lets the list change while it is being
                        // walked. Every entry that equals the tapped photo is removed, then the
                        // adapter redraws.
                        Iterator<DataPhoto> iterator = photoData.iterator();
                        while(iterator.hasNext()){
                            DataPhoto temp = iterator.next();
                            if(temp.equals(data)){
                                iterator.remove();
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
                // Opens the tapped bitmap in a dialog stretched to match parent. Tapping the image
                // dismisses it.
                final Dialog dialog = new Dialog(getContext(), R.style.FullActivity);

                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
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

                ImageView imageView = new ImageView(getContext());
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                imageView.setLayoutParams(layoutParams);
                imageView.setImageBitmap(bitmap);

                return imageView;
            }
        });
        // Photos are listed in one horizontal row, in the order they sit in photoData.
        photoRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        photoRecyclerView.addItemDecoration(new MarginItemDecoration(30, 1));
        photoRecyclerView.setAdapter(photoAdapter);

    }
}
