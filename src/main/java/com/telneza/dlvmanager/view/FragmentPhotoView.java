/*
 * Shows one photo full screen in a pinch-zoom view, with a back button and an optional delete
 * action. Callers build it through newInstance, which stores the photo and the delete flag as
 * arguments. onCreateView reads them back and loads the image either from the photo's URL through
 * Glide or from the bitmap held in the photo object. Deleting goes through a confirmation dialog,
 * then hands the photo to the registered Callback and pops the fragment off the back stack; the
 * fragment itself removes nothing.
 */
package com.telneza.dlvmanager.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jsibbold.zoomage.ZoomageView;
import com.telneza.dlvmanager.BaseFragment;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.data.DataPhoto;
import com.telneza.dlvmanager.dialog.DialogMessage;

public class FragmentPhotoView extends BaseFragment {

    LinearLayout layoutMain;
    ImageView imgBack;
    ZoomageView imgZoomageView;
    TextView txtDelete;

    /**
     * Photo shown by this screen, read from the "pataPhoto" argument; its URL or bitmap supplies
     * the image.
     */
    DataPhoto pataPhoto;
    /**
     * When false the delete text is hidden, so the confirmation dialog cannot be reached.
     */
    boolean canDelete=false;


    /**
     * Receiver of the delete request; if it stays null, confirming a delete only closes the
     * screen.
     */
    Callback callback;

    @Override
    public void onResume() {
        super.onResume();
        getDataThread();
    }

    public void setOnCallBack(Callback  callback) {
        this.callback=callback;
    }

    public FragmentPhotoView() {

    }

    /**
     * The keys "pataPhoto" and "canDelete" must match those read in onCreateView, and the photo is
     * stored with putSerializable, so DataPhoto has to be Serializable.
     */
    public static FragmentPhotoView newInstance(DataPhoto pataPhoto ,boolean canDelete) {
        FragmentPhotoView newFragment = new FragmentPhotoView();
        Bundle bundle = new Bundle();
        bundle.putSerializable("pataPhoto", pataPhoto);
        bundle.putBoolean("canDelete", canDelete);
        newFragment.setArguments(bundle);
        return newFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.showMenu=false;
        setHasOptionsMenu(false);

        // Arguments are read on every call, before the rootView check, so the fields are set even
        // when an existing view is reused.
        Bundle bundle=this.getArguments();
        if(bundle!=null){
            this.pataPhoto= (DataPhoto) bundle.getSerializable("pataPhoto");
            this.canDelete=bundle.getBoolean("canDelete");

        }

        // Views, image loading and listeners are set up only the first time; a later call returns
        // the same rootView unchanged.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_photo_view, container, false);

            layoutMain =rootView.findViewById(R.id.layoutMain);

            ((TextView)rootView.findViewById(R.id.txtTitle)).setText(R.string.txt_photo);

            imgBack =rootView.findViewById(R.id.imgBack);
            imgZoomageView=rootView.findViewById(R.id.imgZoomageView);
            txtDelete =rootView.findViewById(R.id.txtDelete);
            if(!canDelete){
                txtDelete.setVisibility(View.GONE);
            }

            // Load from URL when present, otherwise show the in-memory bitmap
            if(pataPhoto.getUrl()!=null && pataPhoto.getUrl().length()>0){
                // DiskCacheStrategy.SOURCE keeps the downloaded original on disk, and fitCenter
                // scales the image to fit inside the view before any zooming.
                Glide.with(getContext())
                        .load(pataPhoto.getUrl())
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .fitCenter()
                        .into(imgZoomageView);
            }else {
                imgZoomageView.setImageBitmap(pataPhoto.getBitmap());
            }

            setEvents();
        }
        return rootView;
    }


    private void setEvents() {

        // Setting a listener, even an empty one, makes the layout clickable, so taps on it are
        // consumed here instead of reaching views beneath.
        layoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        txtDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back only pops this fragment; the callback is not called.
                getFragmentManager().popBackStack();
            }
        });
    }


    Handler getDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    private void getDataThread() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = getDataHandler.obtainMessage();
                getDataHandler.sendMessage(msg);
            }
        }).start();
    }


    private void showDeleteDialog() {
        String strConfirm = getResources().getString(R.string.txt_confirm);
        String strCancel = getResources().getString(R.string.txt_cancel);
        String strTitle =getString(R.string.txt_delete);
        // The question is wrapped in newlines so the dialog shows it with an empty line above and
        // below.
        String strMessage = "" + "\n" +  getString(R.string.msg_are_you_sure) + "\n";
        DialogMessage requestPermissionDialog = new DialogMessage(getActivity(),strTitle, strMessage, strConfirm, strCancel
                ,new DialogMessage.DailogMessageCallBack() {
            @Override
            public void onConfirm() {
                // On confirm the photo goes to the callback first and the fragment is popped
                // afterwards; cancel does nothing and leaves the screen open.
                if(callback!=null){
                    callback.onDelete(pataPhoto);
                }
                getFragmentManager().popBackStack();
            }

            @Override
            public void onCancel() {
            }
        }, null);
        requestPermissionDialog.show();
    }

    /**
     * Implemented by whoever opens this screen; onDelete receives the photo read from the
     * arguments.
     */
    public interface  Callback{
        public void onDelete(DataPhoto pataPhoto);
    }
}
