/*
 * Non-cancelable dialog that asks for a bar number, optionally prefilled, and returns it through
 * DailogMessageCallBack on confirm. The caller can hide the cancel button, which leaves confirm as
 * the only way out.
 */
package com.telneza.dlvmanager.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.telneza.dlvmanager.R;

public class DialogSendCar extends Dialog {
    TextView txtTitle;
    Activity activity;
    EditText editBarNo;
    DailogMessageCallBack dailogMessageCallBack;
    TextView txtOK, txtCancel;
    FragmentManager fm;

    /**
     * With showCancel false and a callback set, the dialog cannot close until a non-blank number
     * is entered, because back presses and outside taps are disabled.
     */
    public DialogSendCar(Activity act, String snNo, DailogMessageCallBack dailogMessageCallBack, FragmentManager fm, boolean showCancel) {
        super(act, R.style.CustomDailogTheme);
        this.activity = act;
        this.dailogMessageCallBack = dailogMessageCallBack;
        this.fm = fm;
        setContentView(R.layout.dialog_send_car);
        setCancelable(false);

        txtTitle = findViewById(R.id.txtTitle);
        editBarNo = findViewById(R.id.editBarNo);
        txtOK = findViewById(R.id.txtOK);
        txtCancel = findViewById(R.id.txtCancel);


        if (snNo != null) {
            editBarNo.setText(snNo);
        }

        txtOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank input is rejected with a toast only when a callback exists; with no
                // callback, confirm dismisses whatever is typed. The number handed on is
                // untrimmed.
                if (DialogSendCar.this.dailogMessageCallBack != null && editBarNo.getText().toString().trim().equals("")) {
                    Toast.makeText(getContext(), "請輸入封條號", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (DialogSendCar.this.dailogMessageCallBack != null) {
                    DialogSendCar.this.dailogMessageCallBack.onConfirm(editBarNo.getText().toString());
                }
                dismiss();
            }
        });

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DialogSendCar.this.dailogMessageCallBack != null) {
                    DialogSendCar.this.dailogMessageCallBack.onCancel();
                }
                dismiss();
            }
        });

        // The cancel listener is attached either way. GONE also removes the button's space from
        // the layout.
        txtCancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
    }

    public interface DailogMessageCallBack {
        void onConfirm(String barNo);

        void onCancel();
    }
}
