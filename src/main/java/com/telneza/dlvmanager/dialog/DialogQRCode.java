/*
 * Non-cancelable dialog that renders a string as a QR code image and offers two exits, close and
 * error report. Each exit calls its own method on the optional Callback and then dismisses.
 */
package com.telneza.dlvmanager.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.utils.QRCodeHelper;

public class DialogQRCode extends Dialog {
    Activity activity;
    ImageView imgQRCode;
    TextView txtClose, txtErrorReport;
    Callback dailogMessageCallBack;

    public interface Callback {
        void onDismiss();

        void onErrorReport();
    }

    public DialogQRCode(Activity act,String qrcode, Callback dailogMessageCallBack) {
        super(act, R.style.CustomDailogTheme);
        this.activity = act;
        this.dailogMessageCallBack = dailogMessageCallBack;

        setContentView(R.layout.dialog_qrcode);
        setCancelable(false);

        imgQRCode = findViewById(R.id.imgQRCode);
        txtClose = findViewById(R.id.txtClose);
        txtErrorReport = findViewById(R.id.txtErrorReport);

        // The bitmap is built once, in the constructor, through the helper's chained setters. It
        // uses the given content, error-correction level Q, which lets roughly a quarter of the
        // code be damaged and still be read, and a margin of 2 passed to the helper.
        Bitmap bitmap = QRCodeHelper.newInstance(activity).setContent(qrcode).setErrorCorrectionLevel(ErrorCorrectionLevel.Q).setMargin(2).getQRCOde();
        imgQRCode.setImageBitmap(bitmap);

        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(dailogMessageCallBack != null) {
                    dailogMessageCallBack.onDismiss();
                }
                dismiss();
            }
        });

        // Reporting an error also closes this dialog, so any follow-up screen has to be opened
        // from onErrorReport.
        txtErrorReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(dailogMessageCallBack != null) {
                    dailogMessageCallBack.onErrorReport();
                }
                dismiss();
            }
        });
    }


}
