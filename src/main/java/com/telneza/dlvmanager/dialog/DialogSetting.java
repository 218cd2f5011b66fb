/*
 * DialogFragment built from dialog_setting with a logout text and a cancel text. The caller hands
 * in a Callback through setOnCallBack; the listener reads the field at tap time, so it can be set
 * before or after the dialog is shown. Cancel never reaches the callback.
 */
package com.telneza.dlvmanager.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.telneza.dlvmanager.R;

/**
 * Settings sheet with a logout option. Logout goes to the callback, both options close it.
 */
public class DialogSetting extends DialogFragment {
    /**
     * Plain field, not saved: after the system recreates the fragment it is null until set again,
     * and a logout tap then only dismisses.
     */
    Callback callback;

    public interface Callback {
        void onLogoutClick();
    }

    public void setOnCallBack(Callback callback) {
        this.callback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Removes the title bar. The window feature has to be requested before any content is
        // attached, so this is the first step of onCreateView.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.dialog_setting, container);
        TextView txtLogout = rootView.findViewById(R.id.txtLogout);
        TextView txtCancel = rootView.findViewById(R.id.txtCancel);

        txtLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, while the dialog is still showing.
                if (callback != null) callback.onLogoutClick();
                dismiss();
            }
        });

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return rootView;
    }
}
