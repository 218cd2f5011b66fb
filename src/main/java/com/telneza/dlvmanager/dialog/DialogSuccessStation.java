/*
 * Non-cancelable result dialog with a title, a message and up to three optional actions: confirm,
 * new station and cancel. A button gets its text and a listener only when its label is non-null. A
 * tap calls the matching DailogSuccessStationCallBack method, if a callback was given, and then
 * dismisses. Unlike DialogMessage, it sets up no timer, so nothing in this class closes it when
 * all three labels are null.
 */
package com.telneza.dlvmanager.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.telneza.dlvmanager.R;

public class DialogSuccessStation extends Dialog {
    TextView txtTitle;
    Activity activity;
    TextView txtMessage;
    DailogSuccessStationCallBack dailogSuccessStationCallBack;
    TextView txtOK, txtNewStation, txtCancel;
    FragmentManager fm;

    public interface DailogSuccessStationCallBack {
        void onConfirm();

        void onNewStation();

        void onCancel();
    }

    /**
     * setContentView has to run before the findViewById calls below, or they would find no views.
     */
    public DialogSuccessStation(Activity act, String title, String message, String ok, String newStation, String cancel, DailogSuccessStationCallBack dailogSuccessStationCallBack, FragmentManager fm) {
        super(act, R.style.CustomDailogTheme);
        this.activity = act;
        this.dailogSuccessStationCallBack = dailogSuccessStationCallBack;
        this.fm = fm;
        setContentView(R.layout.dialog_success_station);
        setCancelable(false);

        txtTitle = findViewById(R.id.txtTitle);
        txtMessage = findViewById(R.id.txtMessage);
        txtOK = findViewById(R.id.txtOK);
        txtNewStation = findViewById(R.id.txtNewStation);
        txtCancel = findViewById(R.id.txtCancel);

        txtTitle.setText(title);
        txtMessage.setText(message);

        // A null label skips this block entirely, so the button keeps its layout defaults and has
        // no click listener.
        if (ok != null) {
            txtOK.setText(ok);
            txtOK.setVisibility(View.VISIBLE);
            txtOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (DialogSuccessStation.this.dailogSuccessStationCallBack != null) {
                        DialogSuccessStation.this.dailogSuccessStationCallBack.onConfirm();
                    }
                    dismiss();
                }
            });
        }

        // The new-station action follows the same pattern as confirm and cancel. For example,
        // passing null for newStation while ok and cancel are set yields a two-button dialog.
        if (newStation != null) {
            txtNewStation.setText(newStation);
            txtNewStation.setVisibility(View.VISIBLE);
            txtNewStation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (DialogSuccessStation.this.dailogSuccessStationCallBack != null) {
                        DialogSuccessStation.this.dailogSuccessStationCallBack.onNewStation();
                    }
                    dismiss();
                }
            });
        }

        if (cancel != null) {
            txtCancel.setText(cancel);
            txtCancel.setVisibility(View.VISIBLE);
            txtCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (DialogSuccessStation.this.dailogSuccessStationCallBack != null) {
                        DialogSuccessStation.this.dailogSuccessStationCallBack.onCancel();
                    }
                    dismiss();
                }
            });
        }

    }


}
