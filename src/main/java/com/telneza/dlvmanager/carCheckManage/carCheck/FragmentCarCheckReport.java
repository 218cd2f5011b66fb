/*
 * Shows the check report for one inspection entry of a vehicle, chosen by index within the passed
 * DataItem. The user edits the entry's second detail record in a two-column grid, adds a remark,
 * and attaches photos from the camera or album up to imgLimit. onCreate clones the photos of the
 * matching entry in the static FragmentCarCheckDaily.photoDataList, and this screen edits them
 * locally. The send button writes the detail, remark, flags and photo list back, then pops the
 * back stack. The back button pops without writing anything.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.telneza.dlvmanager.adapter.carCheck.CheckReportItemAdapter;
import com.telneza.dlvmanager.data.DataPhoto;
import com.telneza.dlvmanager.data.DataPhotoList;
import com.telneza.dlvmanager.data.LocalSet;
import com.telneza.dlvmanager.data.PublicData;
import com.telneza.dlvmanager.data.item.DataItem;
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

public class FragmentCarCheckReport extends BaseFragment {

    ConstraintLayout cameraLayout ;
    ImageView imgBack;
    TextView txtTitle, nameTextView, stationKeyTextView, dateTextView, carNoTextView, userTextview;
    RecyclerView checkRecyclerView, photoRecyclerView;
    TextInputEditText remarkTextInputEditText;
    Button sendButton;

    DataItem item;
    /**
     * index selects the entry in item.getItem() that every read and write on this screen targets,
     * and imgLimit caps photoData for both the camera button and the album request.
     */
    int index, imgLimit;
    String carType, carNo;

    CheckReportItemAdapter checkReportItemAdapter;
    PhotoNewAdapter photoAdapter;
    List<DataPhoto> photoData;

    String TAG = getClass().getName();

    /**
     * All values go into the arguments bundle so they survive fragment recreation; item must be
     * Serializable, and index must be a valid position in item.getItem(), because onCreate and
     * setEvents index into it without bounds checks.
     */
    public static FragmentCarCheckReport newInstance( int index,DataItem item, int imgLimit, String carType, String carNo) {
        FragmentCarCheckReport newFragment = new FragmentCarCheckReport();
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            item = (DataItem) bundle.getSerializable("item");
            index = bundle.getInt("index");
            imgLimit = bundle.getInt("imgLimit");
            carType = bundle.getString("carType");
            carNo = bundle.getString("carNo");
        }

        // find records whether any shared entry matched; with no match the screen starts with an
        // empty photo list.
        boolean find = false;

        try {
        // Work on copies so unsaved changes don't touch the shared photo list
        for (DataPhotoList i : FragmentCarCheckDaily.photoDataList) {
            // Entries are matched on the integer value of the error id against the selected
            // entry's id; the loop does not stop at the first match, so if several entries match,
            // the last one's photos are kept.
            if (i.getError_id().intValue() == item.getItem().get(index).getId().intValue()) {
                find = true;
                photoData = new ArrayList<DataPhoto>(i.getPhotoList().size());
                for (DataPhoto j : i.getPhotoList()) {
                    photoData.add((DataPhoto) j.clone());
                }
            }
        }
        if (!find) {
            photoData = new ArrayList<>();
        }
        }catch(Exception e){
            Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated and wired only while rootView is null, so a reused fragment keeps
        // its existing rootView and setEvents does not run again to add listeners a second time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_car_check_report, container, false);

            cameraLayout = rootView.findViewById(R.id.camera_layout);
            imgBack = rootView.findViewById(R.id.imgBack);
            txtTitle = rootView.findViewById(R.id.txtTitle);
            nameTextView = rootView.findViewById(R.id.name_textview);
            stationKeyTextView = rootView.findViewById(R.id.station_key_textview);
            dateTextView = rootView.findViewById(R.id.date_textview);
            carNoTextView = rootView.findViewById(R.id.car_no_textview);
            userTextview = rootView.findViewById(R.id.user_textview);
            remarkTextInputEditText = rootView.findViewById(R.id.remark_textinputedittext);
            sendButton = rootView.findViewById(R.id.send_button);
            checkRecyclerView = rootView.findViewById(R.id.check_recyclerview);
            photoRecyclerView = rootView.findViewById(R.id.photo_recyclerview);

            setEvents();
        }

        return rootView;
    }

    private void setEvents() {
        txtTitle.setText(carType);
        nameTextView.setText(item.getItem().get(index).getName());
        // Detail position 1 is cast to DataItemLayer2 here and in the adapter setup, and the
        // remark box starts from that record's saved remark.
        remarkTextInputEditText.setText(((DataItemLayer2) item.getItem().get(index).getDetail().get(1)).getRemark());

        // Station key and inspector name come from the first record of the stored login data; each
        // is shown only when every level of that chain is non-null, the list is non-empty and that
        // value is present.
        LocalSet localSet = new LocalSet(getContext());
        if (localSet.getDataLogin() != null && localSet.getDataLogin().getOriginal() != null && localSet.getDataLogin().getOriginal().getData() != null
                && localSet.getDataLogin().getOriginal().getData().size() > 0) {
            if (localSet.getDataLogin().getOriginal().getData().get(0).getS_key() != null)
                stationKeyTextView.setText("站所代號 " + localSet.getDataLogin().getOriginal().getData().get(0).getS_key());
            if (localSet.getDataLogin().getOriginal().getData().get(0).getName() != null)
                userTextview.setText("檢查人員 : " + localSet.getDataLogin().getOriginal().getData().get(0).getName());
        }

        dateTextView.setText("日期 " + new SimpleDateFormat("yyyy/MM/dd").format(new Date()));
        carNoTextView.setText("車號 : " + carNo);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fast repeated taps are ignored so the fragment is not popped twice.
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                getFragmentManager().popBackStack();
            }
        });
        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                // The picker dialog opens only while the photo count differs from imgLimit; at
                // exactly imgLimit a toast shows the limit instead.
                if (photoData.size() != imgLimit) {
                    DialogCamera dialogCamera = new DialogCamera();
                    dialogCamera.setOnCallBack(new DialogCamera.Callback() {
                        @Override
                        public void onCameraClick() {

                            getActivityMain().getCamera(new InterfaceCameraCallBack() {
                                @Override
                                public void onCameraComplete(List<String> photoList) {
                                    for (String s : photoList) {
                                        // Each returned path is loaded through Utils.reSize with
                                        // 2048 as its size argument, then kept both as a Bitmap
                                        // and as the string from Bitmap2String, tagged with the
                                        // entry's name and id.
                                        Bitmap bmImg = Utils.reSize(s, 2048);

                                        DataPhoto dataPhoto = new DataPhoto();
                                        dataPhoto.setBitmap(bmImg);
                                        dataPhoto.setImg(Utils.Bitmap2String(bmImg));
                                        dataPhoto.setType(item.getItem().get(index).getName());
                                        dataPhoto.setError_id(item.getItem().get(index).getId());
                                        // The filename joins a PublicData timestamp with a random
                                        // UUID, so photos created within the same timestamp still
                                        // get distinct names.
                                        dataPhoto.setFilename(PublicData.sdfYYYYMMDDHHMMSSSSS.format(new Date())
                                                + UUID.randomUUID().toString() + ".png");
                                        dataPhoto.setTask("carCheck");
                                        photoData.add(dataPhoto);
                                    }
                                    // The whole list is handed to the adapter again once per
                                    // returned batch, not once per photo.
                                    photoAdapter.setData(photoData);
                                }
                            });
                        }

                        @Override
                        public void onAlbumClick() {
                            // The album is asked only for the remaining slots; for example, with
                            // imgLimit 5 and 2 photos attached, imgCount is 5 − 2 = 3.
                            int imgCount = imgLimit - photoData.size();
                            getActivityMain().getAlbum(imgCount,new InterfaceCameraCallBack() {
                                        @Override
                                        public void onCameraComplete(List<String> photoList) {
                                            for (String s : photoList) {
                                                Bitmap bmImg = Utils.reSize(s, 2048);

                                                DataPhoto dataPhoto = new DataPhoto();
                                                dataPhoto.setBitmap(bmImg);
                                                dataPhoto.setImg(Utils.Bitmap2String(bmImg));
                                                dataPhoto.setType(item.getItem().get(index).getName());
                                                dataPhoto.setError_id(item.getItem().get(index).getId());
                                                dataPhoto.setFilename(PublicData.sdfYYYYMMDDHHMMSSSSS.format(new Date())
                                                        + UUID.randomUUID().toString() + ".png");
                                                dataPhoto.setTask("carCheck");
                                                photoData.add(dataPhoto);
                                            }
                                            photoAdapter.setData(photoData);
                                        }
                                    });
                        }
                    });
                    dialogCamera.show(getFragmentManager(), dialogCamera.getClass().getName());
                } else {
                    Toast.makeText(getActivity(), "照片數量上限為" + imgLimit, Toast.LENGTH_SHORT).show();
                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                // The adapter's getTempData result replaces detail 1 first, so the remark and flag
                // setters below act on that new object.
                item.getItem().get(index).getDetail().set(1, checkReportItemAdapter.getTempData());
                // The remark is stored and Newremark set to "Y" only when the trimmed text is
                // non-blank and differs from the current remark; an emptied box leaves the old
                // remark in place.
                if (!remarkTextInputEditText.getText().toString().trim().equals("") && !remarkTextInputEditText.getText().toString().trim()
                        .equals(item.getItem().get(index).getDetail().get(1).getRemark())) {
                    item.getItem().get(index).getDetail().get(1).setRemark(remarkTextInputEditText.getText().toString().trim());
                    item.getItem().get(index).getDetail().get(1).setNewremark("Y");
                }
                // Haveimg is only ever set to "Y" here, never cleared, so deleting all photos does
                // not change an existing flag.
                if (photoData.size() > 0) {
                    item.getItem().get(index).getDetail().get(1).setHaveimg("Y");
                }
                // Every matching shared entry receives this fragment's photoData list object
                // itself; when none matches, a new entry with the entry's name and id is appended.
                boolean find = false;
                for (DataPhotoList i : FragmentCarCheckDaily.photoDataList) {
                    if (i.getError_id().intValue() == item.getItem().get(index).getId().intValue()) {
                        find = true;
                        i.setPhotoList(photoData);
                    }
                }
                if (!find) {
                    DataPhotoList newData = new DataPhotoList();
                    newData.setType(item.getItem().get(index).getName());
                    newData.setError_id(item.getItem().get(index).getId());
                    newData.setPhotoList(photoData);
                    FragmentCarCheckDaily.photoDataList.add(newData);
                }

                // The updated item is written to the log as JSON under this class's TAG before
                // leaving.
                Gson gson = new Gson();
                Utils.customLogd(gson.toJson(item), TAG);

                getFragmentManager().popBackStack();
            }
        });

        // The adapter starts from the current detail 1, and the send handler later reads its
        // getTempData back into the item.
        checkReportItemAdapter = new CheckReportItemAdapter(getContext(), (DataItemLayer2) item.getItem().get(index).getDetail().get(1));

        GridLayoutManager mgr = new GridLayoutManager(getContext(), 2);

        checkRecyclerView.setLayoutManager(mgr);
        checkRecyclerView.setAdapter(checkReportItemAdapter);

        // The photo adapter shares the photoData list, and its callbacks handle deletion after
        // confirmation and full-screen viewing.
        photoAdapter = new PhotoNewAdapter(getContext(), photoData, new PhotoNewAdapter.Callback() {
            @Override
            public void onDeleteItem(DataPhoto photo) {
                RemindDialogFragment dialog = RemindDialogFragment.newInstance("是否要刪除照片?");
                dialog.setOnConfirmListener(new RemindDialogFragment.OnConfirmListener() {
                    @Override
                    public void onConFirm() {
                        // Every element equal to the tapped photo under DataPhoto.equals is
                        // removed; the iterator's remove avoids the
                        // ConcurrentModificationException a for-each loop would throw.
                        Iterator<DataPhoto> it = photoData.iterator();
                        while (it.hasNext()) {
                            DataPhoto temp = it.next();
                            if (temp.equals(photo)) {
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
                Dialog dialog = new Dialog(getContext(), R.style.FullActivity);

                // The activity window's attribute object is set to MATCH_PARENT in both directions
                // and applied to the dialog window, so the dialog fills the screen.
                WindowManager.LayoutParams l = getActivity().getWindow().getAttributes();
                l.width = WindowManager.LayoutParams.MATCH_PARENT;
                l.height = WindowManager.LayoutParams.MATCH_PARENT;
                dialog.getWindow().setAttributes(l);

                ImageView image = getImageView(bitmap);
                dialog.setContentView(image);
                dialog.show();

                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the image closes the dialog, with fast repeated taps ignored.
                        if (Utils.isFastDoubleClick()) {
                            return;
                        }
                        dialog.dismiss();
                    }
                });
            }

            private ImageView getImageView(Bitmap bitmap) {
                ImageView imageView = new ImageView(getContext());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);
                imageView.setLayoutParams(params);
                imageView.setImageBitmap(bitmap);

                return imageView;
            }
        });
        photoRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The decoration is added inside the run-once setup, so reusing the view does not stack
        // extra spacing.
        photoRecyclerView.addItemDecoration(new MarginItemDecoration(30, 1));
        photoRecyclerView.setAdapter(photoAdapter);
    }
}
