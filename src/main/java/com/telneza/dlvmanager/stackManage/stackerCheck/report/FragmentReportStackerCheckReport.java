/*
 * Lets the user edit one stacker-check item, adding a remark and photos, and then writes the
 * result into the static FragmentReportStackerCheck.photoDataList shared with the previous screen.
 * onCreate reads the arguments and builds a working photo list from cloned copies of the shared
 * entry whose error id matches the item. onCreateView inflates the layout once and calls
 * setEvents, which fills the header texts and wires every listener. Camera and album results
 * append to the working list, and the adapter's delete callback removes from it. Only the send
 * button stores that list and the remark back before popping the back stack; the back arrow
 * discards them.
 */
package com.telneza.dlvmanager.stackManage.stackerCheck.report;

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

public class FragmentReportStackerCheckReport extends BaseFragment {
    String TAG=getClass().getName();
    ConstraintLayout cameraLayout;
    ImageView imgBack;
    TextView txtTitle;
    TextView nameTextView;
    TextView stationKeyTextView;
    TextView dateTextView;
    TextView carNoTextView;
    TextView userTextview;
    TextInputEditText remarkTextInputEditText;
    Button sendButton;
    RecyclerView photoRecyclerView;

    /**
     * Working photo list for this item, shown by photoAdapter and checked against imgLimit. It is
     * placed into the shared list only when send is pressed.
     */
    List<DataPhoto> photoData;
    PhotoNewAdapter photoAdapter;
    DataItemLayer2 item;
    String carType;
    String carNo;
    /**
     * Maximum number of photos for this item; the camera tile and the album picker both enforce
     * it.
     */
    int imgLimit;

    /**
     * Arguments go into a Bundle so they survive fragment recreation; item must be Serializable to
     * be stored with putSerializable.
     */
    public static FragmentReportStackerCheckReport newInstance(DataItemLayer2 item,int imgLimit,String carType,String carNo) {
        FragmentReportStackerCheckReport newFragment = new FragmentReportStackerCheckReport();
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
        if (bundle != null) {
            item = (DataItemLayer2) bundle.getSerializable("item");
            imgLimit=bundle.getInt("imgLimit");
            carType=bundle.getString("carType");
            carNo=bundle.getString("carNo");

        }


        // Records whether the shared list already has an entry for this item. Ids are compared
        // with intValue(), so two separate Integer objects holding 7 still match.
        boolean find=false;

            try {
                for(DataPhotoList i:FragmentReportStackerCheck.photoDataList){
                    if(i.getError_id().intValue()==item.getId().intValue()){
                        find=true;
                        // The shared entry's photos are added as clone() results, not the shared
                        // objects, and the entry's own list is left untouched here. If several
                        // entries matched, the last match would win because photoData is
                        // reassigned on each one.
                        photoData=new ArrayList<>(i.getPhotoList().size());
                        for(DataPhoto j:i.getPhotoList()){
                            photoData.add((DataPhoto)j.clone());
                        }
                    }
                }
                // With no matching entry, start from an empty list so the size checks and the
                // adapter always have a list to work on.
                if(find==false){
                    photoData=new ArrayList<>();
                }

            } catch (Exception e) {
                // Any failure while building the list is only shown to the user as a toast.
                Toast.makeText(getActivity(),e.getMessage(), Toast.LENGTH_SHORT).show();
            }



    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // rootView is kept across view recreation, for example when returning from the back stack,
        // so inflation and listener wiring happen only the first time.
        if (rootView == null) {


            rootView = inflater.inflate(R.layout.fragment_stacker_check_report, container, false);
            cameraLayout=rootView.findViewById(R.id.camera_layout);
            imgBack=rootView.findViewById(R.id.imgBack);
            txtTitle=rootView.findViewById(R.id.txtTitle);
            nameTextView=rootView.findViewById(R.id.name_textview);
            stationKeyTextView=rootView.findViewById(R.id.station_key_textview);
            dateTextView=rootView.findViewById(R.id.date_textview);
            carNoTextView=rootView.findViewById(R.id.car_no_textview);
            userTextview=rootView.findViewById(R.id.user_textview);
            remarkTextInputEditText=rootView.findViewById(R.id.remark_textinputedittext);
            sendButton=rootView.findViewById(R.id.send_button);
            photoRecyclerView=rootView.findViewById(R.id.photo_recyclerview);

            setEvents();

        }

        return rootView;
    }


    private void setEvents(){
        txtTitle.setText(carType);
        nameTextView.setText(item.getName());
        remarkTextInputEditText.setText(item.getRemark());

        // The station key and inspector name come from the first element of the stored login data.
        // Each level is null-checked, and each text view keeps its layout text when a value is
        // missing.
        LocalSet localSet=new LocalSet(getContext());

        if(localSet.getDataLogin()!=null&&localSet.getDataLogin().getOriginal()!=null&&localSet.getDataLogin().getOriginal().getData()!=null&&localSet.getDataLogin().getOriginal().getData().size()>0){
           if( localSet.getDataLogin().getOriginal().getData().get(0).getS_key()!=null){
               stationKeyTextView.setText("站所代號 "+localSet.getDataLogin().getOriginal().getData().get(0).getS_key());
           }


            if( localSet.getDataLogin().getOriginal().getData().get(0).getName()!=null){
                userTextview.setText("檢查人員 : "+localSet.getDataLogin().getOriginal().getData().get(0).getName());
            }
        }
        // Shows the current date at the time the view is built, formatted as year/month/day.
        dateTextView.setText("日期 "+new SimpleDateFormat("yyyy/MM/dd").format(new Date()));

        carNoTextView.setText("車號 : "+carNo);


        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 防止連續點擊
                if (Utils.isFastDoubleClick()) {
                    return;
                }

                // Leaving here without sending discards photo and remark changes, because nothing
                // is written to the shared list or the item.
                getFragmentManager().popBackStack();
            }
        });


        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Blocks the dialog only when the count equals the limit exactly. For example,
                // with imgLimit 5 and 5 photos it shows the toast; with 3 photos it opens the
                // dialog.
                if(photoData.size()==imgLimit){
                    Toast.makeText(getActivity(),"照片數量上限為"+imgLimit, Toast.LENGTH_SHORT).show();
                    return;
                }

                DialogCamera dialogCamera = new DialogCamera();
                dialogCamera.setOnCallBack(new DialogCamera.Callback() {
                    @Override
                    public void onCameraClick() {

                        getActivityMain().getCamera(new InterfaceCameraCallBack() {
                            @Override
                            public void onCameraComplete(List<String> uriList) {
                                for (String uri : uriList) {

                                    // Each returned URI is resized with a 2048 argument. The
                                    // bitmap is kept for on-screen display and its string form for
                                    // sending. The filename joins a millisecond timestamp with a
                                    // random UUID, so two photos taken in the same millisecond
                                    // still get different names.
                                    Bitmap bmImg = Utils.reSize(uri, 2048);
                                    DataPhoto data = new DataPhoto();
                                    data.setBitmap(bmImg);
                                    data.setImg(Utils.Bitmap2String(bmImg));
                                    data.setType(item.getName());
                                    data.setError_id(item.getId());
                                    data.setFilename(PublicData.sdfYYYYMMDDHHMMSSSSS.format(new Date()) + UUID.randomUUID().toString() + ".png");
                                    data.setTask("stackerCheck");
                                    photoData.add(data);


                                }

                                // The adapter is refreshed once with the whole list after the loop
                                // rather than once per photo.
                                photoAdapter.setData(photoData);

                            }
                        });

                    }

                    @Override
                    public void onAlbumClick() {



                        // Asks the album for only the remaining slots. For example, imgLimit 5
                        // with 3 photos requests 2.
                        int imgCount=imgLimit-photoData.size();

                        getActivityMain().getAlbum(imgCount,new InterfaceCameraCallBack() {
                            @Override
                            public void onCameraComplete(List<String> uriList) {
                                for (String uri : uriList) {

                                    Bitmap bmImg = Utils.reSize(uri, 2048);
                                    DataPhoto data = new DataPhoto();
                                    data.setBitmap(bmImg);
                                    data.setImg(Utils.Bitmap2String(bmImg));
                                    data.setType(item.getName());
                                    data.setError_id(item.getId());
                                    data.setFilename(PublicData.sdfYYYYMMDDHHMMSSSSS.format(new Date()) + UUID.randomUUID().toString() + ".png");
                                    data.setTask("stackerCheck");
                                    photoData.add(data);
                                }
                                photoAdapter.setData(photoData);
                            }
                        });



                    }
                });

                dialogCamera.show(getFragmentManager(), dialogCamera.getClass().getName());

            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 防止連續點擊
                if (Utils.isFastDoubleClick()) {
                    return;
                }

                // A blank remark leaves the item's previous remark in place instead of clearing
                // it. For example, if the user erases the existing text and sends, the old remark
                // is kept.
                if(!remarkTextInputEditText.getText().toString().trim().equals("")){
                    item.setRemark(remarkTextInputEditText.getText().toString().trim());
                }

                // Sets the item's haveimg flag to "Y" when at least one photo remains, otherwise
                // "N".
                if(photoData.size()>0){
                    item.setHaveimg("Y");
                }else{
                    item.setHaveimg("N");
                }

                boolean find=false;
                // Every shared entry with this item's error id receives the working list as its
                // new photo list.
                for(DataPhotoList i:FragmentReportStackerCheck.photoDataList){
                    if(i.getError_id().intValue()==item.getId().intValue()){
                        find=true;
                        i.setPhotoList(photoData);
                    }
                }
                // The first send for an item without an entry appends a new one carrying the
                // item's name, id and photos.
                if(find==false){
                    DataPhotoList newData=new DataPhotoList();
                    newData.setType(item.getName());
                    newData.setError_id(item.getId());
                    newData.setPhotoList(photoData);
                    FragmentReportStackerCheck.photoDataList.add(newData);

                }

                Gson gson=new Gson();
                // The updated item is logged as JSON.
                Utils.customLogd(gson.toJson(item),TAG);

                getFragmentManager().popBackStack();

            }
        });


        // The adapter reports two actions: delete, which asks for confirmation first, and image
        // tap, which opens a full-screen preview.
        photoAdapter=new PhotoNewAdapter(getContext(), photoData, new PhotoNewAdapter.Callback() {
            @Override
            public void onDeleteItem(DataPhoto item) {
                RemindDialogFragment dialog = RemindDialogFragment.newInstance("是否要刪除照片?");
                dialog.setOnConfirmListener(new RemindDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConFirm() {

                        // Removal goes through the iterator, so the list can change during the
                        // loop without a ConcurrentModificationException. Every element equal to
                        // the tapped photo is removed.
                        final Iterator<DataPhoto> iterator=photoData.iterator();
                        while(iterator.hasNext()) {
                            DataPhoto temp = iterator.next();
                            if (temp.equals(item)) {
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

                // Builds a dialog with the FullActivity style and match-parent width and height,
                // showing only the tapped bitmap. Tapping the image dismisses it.
                final Dialog dialog = new Dialog(getContext(), R.style.FullActivity);
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                dialog.getWindow().setAttributes(params);


                ImageView image=getImageView(bitmap);
                dialog.setContentView(image);
                dialog.show();
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

            }

            // Wraps the bitmap in a wrap_content ImageView created for the preview dialog.
            private ImageView getImageView(Bitmap bitmap ){
                ImageView imageView = new ImageView(getContext());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                imageView.setLayoutParams(params);
                imageView.setImageBitmap(bitmap);

                return imageView;
            }
        });

        // Photos scroll horizontally, and MarginItemDecoration is applied with the arguments 30
        // and 1.
        photoRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        photoRecyclerView.addItemDecoration(new MarginItemDecoration(30, 1));

        photoRecyclerView.setAdapter(photoAdapter);
    }



}
