/*
 * Edits one check item of a car-check report and the photos attached to it. onCreate reads the
 * item, its position, the photo limit, the car type and the car number from the arguments, then
 * copies the item's saved photos from the static FragmentReportCarCheck.photoDataList. setEvents
 * fills the header, shows the item's detail in a two-column grid and the working photos in a
 * horizontal strip, and wires the camera, album, delete and preview actions to the working list.
 * Send writes the detail, the remark, the image flag and the working photo list back into the item
 * and the shared list, then pops the back stack. The back arrow pops without writing the remark or
 * the photo changes back.
 */
package com.telneza.dlvmanager.carCheckManage.carCheck;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.telneza.dlvmanager.BaseFragment;
import com.telneza.dlvmanager.Callback.InterfaceCameraCallBack;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.adapter.PhotoNewAdapter;
import com.telneza.dlvmanager.adapter.carCheck.ReportCarCheckReportItemAdapter;
import com.telneza.dlvmanager.data.DataOriginalData;
import com.telneza.dlvmanager.data.DataPhoto;
import com.telneza.dlvmanager.data.DataPhotoList;
import com.telneza.dlvmanager.data.LocalSet;
import com.telneza.dlvmanager.data.PublicData;
import com.telneza.dlvmanager.data.item.DataItem;
import com.telneza.dlvmanager.data.item.DataItemLayer1;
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

public class FragmentReportCarCheckReport extends BaseFragment {
    ConstraintLayout cameraLayout;
    ImageView imgBack;
    TextView txtTitle, nameTextView, stationKeyTextView, dateTextView, carNoTextView, userTextview;
    TextInputEditText remarkTextInputEditText;
    Button sendButton;
    RecyclerView checkRecyclerView, photoRecyclerView;

    /**
     * Holds the check list; index picks the entry of item.getItem() that this screen edits, and
     * only detail position 0 of that entry is read and replaced.
     */
    DataItem item;
    int index;
    String carType;
    String carNo;
    ReportCarCheckReportItemAdapter reportCheckReportItemAdapter;
    PhotoNewAdapter photoAdapter;
    String TAG = getClass().getName();
    /**
     * Working photo list for this item, shared by the camera, album and delete callbacks and by
     * photoAdapter; it is written to the shared list only on Send.
     */
    List<DataPhoto> photoData;
    /**
     * The camera button refuses once the photo count equals this value, and the album request asks
     * for imgLimit minus the current count.
     */
    int imgLimit;

    public FragmentReportCarCheckReport() {
        // Required empty public constructor

    }

    /**
     * The Bundle keys written here must match the ones read in onCreate; item goes in through
     * putSerializable, so DataItem must be Serializable.
     */
    public static FragmentReportCarCheckReport newInstance(int index, DataItem item, int imgLimit, String carType, String carNo) {
        FragmentReportCarCheckReport newFragment = new FragmentReportCarCheckReport();
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", item);
        bundle.putInt("index", index);
        bundle.putInt("imgLimit", imgLimit);
        bundle.putString("carType", carType);
        bundle.putString("carNo", carNo);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            item = (DataItem) bundle.getSerializable("item");
            index = (int) bundle.getInt("index");
            imgLimit = (int) bundle.getInt("imgLimit");
            carType = (String) bundle.getString("carType");
            carNo = (String) bundle.getString("carNo");
        }
        try {
            // Records whether the shared list already has an entry for this item; without one the
            // screen starts with no photos.
            boolean find = false;
            // Work on copies of the saved photos so changes only apply after sending
            for (DataPhotoList i : FragmentReportCarCheck.photoDataList) {
                // Compares intValue() on both sides, so two separate Integer objects with equal
                // values still match, which == on the boxed objects would not guarantee.
                if (i.getError_id().intValue() == item.getItem().get(index).getId().intValue()) {
                    find = true;
                    // Each DataPhoto is cloned into a new list, so adding or removing photos here
                    // leaves the shared entry's list untouched.
                    photoData = new ArrayList<>(i.getPhotoList().size());
                    for (DataPhoto j : i.getPhotoList()) {
                        photoData.add((DataPhoto) j.clone());
                    }
                }
            }
            // No saved entry for this id, so the click handlers get an empty list to count and
            // append to.
            if (!find) {
                photoData = new ArrayList<>();
            }
        } catch (Exception e) {
            // Any exception from the lookup or a clone is only shown as a short toast, and
            // creation carries on.
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When rootView is already set, the existing views are returned and setEvents does not run
        // again, so listeners and adapters are not attached twice.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_car_check_report, container, false);
            cameraLayout = (ConstraintLayout) rootView.findViewById(R.id.camera_layout);
            imgBack = (ImageView) rootView.findViewById(R.id.imgBack);
            txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);
            nameTextView = (TextView) rootView.findViewById(R.id.name_textview);
            stationKeyTextView = (TextView) rootView.findViewById(R.id.station_key_textview);
            dateTextView = (TextView) rootView.findViewById(R.id.date_textview);
            carNoTextView = (TextView) rootView.findViewById(R.id.car_no_textview);
            userTextview = (TextView) rootView.findViewById(R.id.user_textview);
            remarkTextInputEditText = (TextInputEditText) rootView.findViewById(R.id.remark_textinputedittext);
            sendButton = (Button) rootView.findViewById(R.id.send_button);
            checkRecyclerView = (RecyclerView) rootView.findViewById(R.id.check_recyclerview);
            photoRecyclerView = (RecyclerView) rootView.findViewById(R.id.photo_recyclerview);
            setEvents();
        }
        return rootView;
    }

    /**
     * Must run after the view lookups in onCreateView, since it sets text and listeners on those
     * fields and builds both adapters.
     */
    private void setEvents() {
        txtTitle.setText(carType);
        nameTextView.setText(item.getItem().get(index).getName());
        // Reads the remark from detail position 0, so the item's detail list needs at least one
        // element.
        remarkTextInputEditText.setText(item.getItem().get(index).getDetail().get(0).getRemark());
        LocalSet mLocalSet = new LocalSet(getContext());
        // The null checks cover each step of the login chain; the station key and inspector name
        // come from the first login data entry, and a missing value leaves that label unchanged.
        if (mLocalSet.getDataLogin() != null && mLocalSet.getDataLogin().getOriginal() != null && mLocalSet.getDataLogin().getOriginal().getData() != null && mLocalSet.getDataLogin().getOriginal().getData().size() > 0) {
            if (mLocalSet.getDataLogin().getOriginal().getData().get(0).getS_key() != null) {
                stationKeyTextView.setText("站所代號 " + mLocalSet.getDataLogin().getOriginal().getData().get(0).getS_key());
            }
            if (mLocalSet.getDataLogin().getOriginal().getData().get(0).getName() != null) {
                userTextview.setText("檢查人員 : " + mLocalSet.getDataLogin().getOriginal().getData().get(0).getName());
            }
        }
        // Shows the current date as a four-digit year, a two-digit month and a two-digit day
        // separated by slashes.
        dateTextView.setText("日期 " + new SimpleDateFormat("yyyy/MM/dd").format(new Date()));
        carNoTextView.setText("車號 : " + carNo);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastDoubleClick()) return;
                // Popping here skips the Send path, so the shared photo list and the remark stay
                // as they were.
                getFragmentManager().popBackStack();
            }
        });
        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastDoubleClick()) return;
                // Exact equality with the limit: with imgLimit 5 and five photos a toast appears,
                // and with three photos the camera dialog opens.
                if (photoData.size() == imgLimit) {
                    Toast.makeText(getActivity(), "照片數量上限為" + imgLimit, Toast.LENGTH_SHORT).show();
                } else {
                    DialogCamera mDialogCamera = new DialogCamera();
                    mDialogCamera.setOnCallBack(new DialogCamera.Callback() {
                        @Override
                        public void onCameraClick() {
                            // The local names item and photoData shadow the fields inside this
                            // callback, which is why the fields are reached through
                            // FragmentReportCarCheckReport.this.
                            getActivityMain().getCamera(new InterfaceCameraCallBack() {
                                @Override
                                public void onCameraComplete(List<String> photoList) {
                                    for (String item : photoList) {
                                        // Each returned path is resized through Utils.reSize with
                                        // 2048, encoded to a string for upload, and tagged with
                                        // the item's name and id so Send can group it.
                                        Bitmap bmImg = Utils.reSize(item, 2048);
                                        DataPhoto photoData = new DataPhoto();
                                        photoData.setBitmap(bmImg);
                                        photoData.setImg(Utils.Bitmap2String(bmImg));
                                        photoData.setType(FragmentReportCarCheckReport.this.item.getItem().get(index).getName());
                                        photoData.setError_id(FragmentReportCarCheckReport.this.item.getItem().get(index).getId());
                                        // The timestamp is followed by a random UUID, so two
                                        // photos taken within the same timestamp still get
                                        // distinct file names.
                                        photoData.setFilename(PublicData.sdfYYYYMMDDHHMMSSSSS.format(new Date()) + UUID.randomUUID().toString() + ".png");
                                        photoData.setTask("carCheck");
                                        FragmentReportCarCheckReport.this.photoData.add(photoData);
                                    }
                                    // The adapter is refreshed once, after every returned photo
                                    // has been added.
                                    photoAdapter.setData(FragmentReportCarCheckReport.this.photoData);
                                }
                            });
                        }

                        @Override
                        public void onAlbumClick() {
                            // The album is asked for the remaining slots only: with imgLimit 5 and
                            // three photos, imgCount is 2.
                            int imgCount = imgLimit - photoData.size();
                            getActivityMain().getAlbum(imgCount, new InterfaceCameraCallBack() {
                                @Override
                                public void onCameraComplete(List<String> photoList) {
                                    // Builds each photo exactly as the camera path does, so both
                                    // sources produce the same fields.
                                    for (String item : photoList) {
                                        Bitmap bmImg = Utils.reSize(item, 2048);
                                        DataPhoto photoData = new DataPhoto();
                                        photoData.setBitmap(bmImg);
                                        photoData.setImg(Utils.Bitmap2String(bmImg));
                                        photoData.setType(FragmentReportCarCheckReport.this.item.getItem().get(index).getName());
                                        photoData.setError_id(FragmentReportCarCheckReport.this.item.getItem().get(index).getId());
                                        photoData.setFilename(PublicData.sdfYYYYMMDDHHMMSSSSS.format(new Date()) + UUID.randomUUID().toString() + ".png");
                                        photoData.setTask("carCheck");
                                        FragmentReportCarCheckReport.this.photoData.add(photoData);
                                    }
                                    photoAdapter.setData(FragmentReportCarCheckReport.this.photoData);
                                }
                            });
                        }
                    });
                    mDialogCamera.show(getFragmentManager(), mDialogCamera.getClass().getName());
                }

            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastDoubleClick()) return;
                // Replaces detail 0 with the adapter's edited copy first; the remark and image
                // flag below are set on that new object, so doing them before this line would lose
                // them.
                item.getItem().get(index).getDetail().set(0, reportCheckReportItemAdapter.getTempData());
                // An empty or whitespace-only remark is not written, so the remark carried by the
                // adapter's copy stays.
                if (!remarkTextInputEditText.getText().toString().trim().equals("")) {
                    item.getItem().get(index).getDetail().get(0).setRemark(remarkTextInputEditText.getText().toString().trim());
                }
                // The flag is only ever set to "Y"; with no photos it keeps whatever value the
                // adapter's copy holds.
                if (photoData.size() > 0) {
                    item.getItem().get(index).getDetail().get(0).setHaveimg("Y");
                }
                boolean find = false;
                // A matching entry gets photoData itself as its list, so the shared list now holds
                // this fragment's working list rather than a copy.
                for (DataPhotoList i : FragmentReportCarCheck.photoDataList) {
                    if (i.getError_id().intValue() == item.getItem().get(index).getId().intValue()) {
                        find = true;
                        i.setPhotoList(photoData);
                    }
                }
                // First time photos are saved for this item, so a new entry is added with the
                // item's name and id.
                if (!find) {
                    DataPhotoList newData = new DataPhotoList();
                    newData.setType(item.getItem().get(index).getName());
                    newData.setError_id(item.getItem().get(index).getId());
                    newData.setPhotoList(photoData);
                    FragmentReportCarCheck.photoDataList.add(newData);
                }
                Gson gson = new Gson();
                // Logs the whole updated item as JSON, tagged with this class's name.
                Utils.customLogd(gson.toJson(item), TAG);
                getFragmentManager().popBackStack();
            }
        });
        // Detail 0 is cast to DataItemLayer2, so an element of another runtime type throws
        // ClassCastException here.
        reportCheckReportItemAdapter = new ReportCarCheckReportItemAdapter(getContext(), (DataItemLayer2) item.getItem().get(index).getDetail().get(0));
        GridLayoutManager mgr = new GridLayoutManager(getContext(), 2);
        checkRecyclerView.setLayoutManager(mgr);
        checkRecyclerView.setAdapter(reportCheckReportItemAdapter);
        // The adapter starts with the same photoData list the callbacks change, and each change is
        // followed by setData.
        photoAdapter = new PhotoNewAdapter(getContext(), photoData, new PhotoNewAdapter.Callback() {
            @Override
            public void onDeleteItem(DataPhoto photo) {
                // Deletion waits for confirmation in a RemindDialogFragment; cancelling does
                // nothing.
                RemindDialogFragment remindDialogFragment = RemindDialogFragment.newInstance("是否要刪除照片?");
                remindDialogFragment.setOnConfirmListener(new RemindDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConFirm() {
                        // Removes through the iterator so the list can change during the loop
                        // without a ConcurrentModificationException; every element equal to photo
                        // is removed, not just the first.
                        for (Iterator<DataPhoto> iterator = FragmentReportCarCheckReport.this.photoData.iterator(); iterator.hasNext(); ) {
                            DataPhoto tempData = iterator.next();
                            if (tempData.equals(photo)) {
                                iterator.remove();
                            }
                        }
                        photoAdapter.setData(FragmentReportCarCheckReport.this.photoData);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                remindDialogFragment.show(getFragmentManager(), remindDialogFragment.getClass().getName());
            }

            @Override
            public void onImageClick(Bitmap bitmap) {
                // Shows the tapped bitmap in a full-screen dialog sized MATCH_PARENT both ways;
                // tapping the image closes it.
                final Dialog dialog = new Dialog(getContext(), R.style.FullActivity);
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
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
                imageView.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                imageView.setImageBitmap(bitmap);
                return imageView;
            }
        });
        // The photos scroll in one horizontal row, newest appended at the end.
        photoRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        photoRecyclerView.addItemDecoration(new MarginItemDecoration(30, 1));
        photoRecyclerView.setAdapter(photoAdapter);
    }
}
