/*
 * Non-cancelable message dialog with a title, a body and up to two optional buttons. Each button
 * is shown only when its text is non-null, and it reports to DailogMessageCallBack before
 * dismissing. When both button texts are null, the dialog becomes a transient notice: the
 * constructor schedules onTimeRunnable, which posts a message to onTimeHandler. The handler then
 * dismisses the dialog and, if a FragmentManager was supplied, pops its back stack.
 */
package com.telneza.dlvmanager.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.telneza.dlvmanager.R;

public class DialogMessage extends Dialog {
    TextView txtTitle;
    Activity activity;
    TextView txtMessage;
    DailogMessageCallBack dailogMessageCallBack;
    TextView txtOK, txtCancel;
    FragmentManager fm;

    public interface DailogMessageCallBack {
        void onConfirm();

        void onCancel();
    }

    public DialogMessage(Activity act, String title, String message, String ok, String cancel, DailogMessageCallBack dailogMessageCallBack, FragmentManager fm) {
        super(act, R.style.CustomDailogTheme);
        this.activity = act;
        this.dailogMessageCallBack = dailogMessageCallBack;
        this.fm = fm;
        setContentView(R.layout.dialog_message);
        setCancelable(false);

        txtTitle = findViewById(R.id.txtTitle);
        txtMessage = findViewById(R.id.txtMessage);
        txtOK = findViewById(R.id.txtOK);
        txtCancel = findViewById(R.id.txtCancel);

        txtTitle.setText(title);
        txtMessage.setText(message);

        // A null label leaves the button untouched and without a listener, so only buttons given
        // text are made visible here.
        if (ok != null) {
            txtOK.setText(ok);
            txtOK.setVisibility(View.VISIBLE);
            txtOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (DialogMessage.this.dailogMessageCallBack != null) {
                        DialogMessage.this.dailogMessageCallBack.onConfirm();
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
                    if (DialogMessage.this.dailogMessageCallBack != null) {
                        DialogMessage.this.dailogMessageCallBack.onCancel();
                    }
                    dismiss();
                }
            });
        }

        // Field initializers run before this constructor body, so onTimeHandler already exists
        // here. For example, with ok and cancel both null, the dialog closes itself about 1500 ms
        // later.
        if (ok == null && cancel == null) {
            onTimeHandler.postDelayed(onTimeRunnable, 1500);
        }

    }

    Runnable onTimeRunnable = new Runnable() {
        @Override
        public void run() {
            Message msg = onTimeHandler.obtainMessage();
            onTimeHandler.sendMessage(msg);
        }
    };

    /**
     * Built with the no-argument constructor, the handler binds to the looper of the thread
     * creating the dialog, so the timed dismissal runs on that thread.
     */
    Handler onTimeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismiss();
            if (fm != null) {
                fm.popBackStack();
            }
        }
    };

}
