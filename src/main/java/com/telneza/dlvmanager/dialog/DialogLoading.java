package com.telneza.dlvmanager.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.telneza.dlvmanager.R;

/**
 * Loading indicator shared by a screen. It wraps one Dialog: startLoading shows it (again) with
 * the given title, endLoading hides it and does nothing when nothing is shown.
 */
public class DialogLoading {
    Dialog dialog;
    Context context;
    TextView txtTitle;

    public void startLoading(Context context, String title) {
        if (dialog == null || this.context != context) {
            this.context = context;
            dialog = new Dialog(context, R.style.CustomDailogTheme);
            dialog.setContentView(R.layout.dialog_loading);
            dialog.setCancelable(false);
            txtTitle = dialog.findViewById(R.id.txtTitle);
        }
        txtTitle.setText(title);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void endLoading() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
