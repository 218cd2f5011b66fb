/*
 * Read-only dialog showing a repair record's description, failure description, reviewer and review
 * date from a DataRepairDescp. It is not cancelable, so it closes only through its close button.
 */
package com.telneza.dlvmanager.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.data.DataRepairDescp;

public class DialogDlvRepairDescp extends Dialog {
    TextView txtContent, txtContentFail, txtMan, txtTime;
    TextView txtClose;

    public DialogDlvRepairDescp(Activity act, DataRepairDescp dataRepairDescp) {
        super(act, R.style.CustomDailogTheme);
        setContentView(R.layout.dialog_dlv_repair_descp);
        setCancelable(false);

        txtContent = findViewById(R.id.txtContent);
        txtContentFail = findViewById(R.id.txtContentFail);
        txtMan = findViewById(R.id.txtMan);
        txtTime = findViewById(R.id.txtTime);
        txtClose = findViewById(R.id.txtClose);

        // Null description fields are shown as empty text.
        txtContent.setText(dataRepairDescp.getDescp() == null ? "" : dataRepairDescp.getDescp());
        txtContentFail.setText((dataRepairDescp.getErrordescp() != null ? dataRepairDescp.getErrordescp() : ""));
        // Each label gets a trailing space, and the value is appended only when it is non-null. A
        // missing reviewer therefore shows the bare label, and a reviewer R shows "label R".
        // Concatenating null directly would display the word null.
        String text = act.getString(R.string.txt_dlvre_des_man)+" ";
        txtMan.setText(dataRepairDescp.getReviewer() == null ? text : text+dataRepairDescp.getReviewer());
        text = act.getString(R.string.txt_dlvre_des_time)+" ";
        txtTime.setText(dataRepairDescp.getReview_date() == null ? text : text+dataRepairDescp.getReview_date());

        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }
}
