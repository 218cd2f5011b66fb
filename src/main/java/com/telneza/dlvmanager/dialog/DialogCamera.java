/*
 * Bottom-anchored dialog fragment offering camera, album or cancel, where each tap reports the
 * choice through an optional callback and then closes the dialog. The host creates it with
 * newInstance, registers a listener with setOnCallBack and shows it. onCreateView builds the view
 * and wires the three taps, and onActivityCreated then restyles the window of the dialog that
 * already exists. The listener is held only in a field, not in an arguments bundle, so a recreated
 * instance has none and its taps just dismiss.
 */
package com.telneza.dlvmanager.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.telneza.dlvmanager.R;

public class DialogCamera extends DialogFragment {
    Callback callback;

    public interface Callback {
        void onCameraClick();

        void onAlbumClick();
    }

    public static DialogCamera newInstance() {
        DialogCamera newFragment = new DialogCamera();
        return newFragment;
    }

    public void setOnCallBack(Callback callback) {
        this.callback = callback;
    }

    /**
     * Runs once the dialog and its window exist. It pins the window to the bottom edge at full
     * width, with a transparent background and the dialog animation style, so the layout's own
     * shape shows instead of the default dialog frame.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Drops the title bar; window features must be requested before the dialog receives its
        // content view.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.dialog_camera, container);
        TextView txtCamera = rootView.findViewById(R.id.txtCamera);
        TextView txtAlbum = rootView.findViewById(R.id.txtAlbum);
        TextView txtCancel = rootView.findViewById(R.id.txtCancel);


        txtCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is notified before dismissal; with no listener set, the tap only
                // closes the dialog.
                if(callback != null) callback.onCameraClick();
                dismiss();
            }
        });

        txtAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.onAlbumClick();
                DialogCamera.this.dismiss();
            }
        });

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCamera.this.dismiss();
            }
        });

        return rootView;
    }
}
