/*
 * Non-cancelable dialog that collects a free-text remark, optionally prefilled, and hands it back
 * through DailogMessageCallBack on confirm, or signals cancel. Back presses and outside taps do
 * not close it, so the two buttons are the only exits. Each button notifies the callback when one
 * is set and then dismisses.
 */
package com.telneza.dlvmanager.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.telneza.dlvmanager.R;

public class DialogDlvRepair extends Dialog {
    TextView txtTitle;
    Activity activity;
    EditText editRemark;
    DailogMessageCallBack dailogMessageCallBack;
    TextView txtOK, txtCancel;
    FragmentManager fm;

    public DialogDlvRepair(Activity act, String snNo, DailogMessageCallBack dailogMessageCallBack, FragmentManager fm) {
        super(act, R.style.CustomDailogTheme);
        this.activity = act;
        this.dailogMessageCallBack = dailogMessageCallBack;
        this.fm = fm;
        setContentView(R.layout.dialog_dlv_repair);
        setCancelable(false);

        txtTitle = findViewById(R.id.txtTitle);
        editRemark = findViewById(R.id.editRemark);
        txtOK = findViewById(R.id.txtOK);
        txtCancel = findViewById(R.id.txtCancel);


        // A null value leaves the field as laid out; otherwise the value is prefilled so the user
        // can edit it.
        if (snNo != null) {
            editRemark.setText(snNo);
        }

        txtOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank or whitespace-only input keeps the dialog open with no feedback. Accepted
                // text is passed untrimmed, so " abc " reaches onConfirm with its spaces.
                if (editRemark.getText().toString().trim().length() == 0) {
                    return;
                }

                if (DialogDlvRepair.this.dailogMessageCallBack != null) {
                    DialogDlvRepair.this.dailogMessageCallBack.onConfirm(editRemark.getText().toString());
                }
                dismiss();
            }
        });

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DialogDlvRepair.this.dailogMessageCallBack != null) {
                    DialogDlvRepair.this.dailogMessageCallBack.onCancel();
                }
                dismiss();
            }
        });
    }

    public interface DailogMessageCallBack {
        void onConfirm(String remark);

        void onCancel();
    }
}
