/*
 * Asks the user to confirm a message and reports the choice. newInstance stores the message in the
 * arguments bundle so it survives the fragment being recreated, and onViewCreated shows it and
 * wires both buttons to onClick. The caller attaches its OnConfirmListener separately; the
 * listener is a plain field, so a recreated dialog has none unless it is set again.
 */
package com.telneza.dlvmanager.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.telneza.dlvmanager.R;

/**
 * Yes/no confirmation with the given message. Either button reports to OnConfirmListener and
 * closes the dialog.
 */
public class RemindDialogFragment extends DialogFragment implements View.OnClickListener {

    private TextView messageTextView;
    private Button confirmButton, cancelButton;
    private String message;

    private OnConfirmListener onConfirmListener;

    public static RemindDialogFragment newInstance(String message) {
        RemindDialogFragment fragment = new RemindDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only newInstance sets arguments, so a dialog made with the bare constructor fails here
        // on null.
        message = getArguments().getString("message");
        // The back key and outside taps cannot close it, so the user can leave only through a
        // button.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_remind_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageTextView = view.findViewById(R.id.message_textview);
        confirmButton = view.findViewById(R.id.confirm_button);
        cancelButton = view.findViewById(R.id.cancel_button);

        messageTextView.setText(message);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any view other than confirm_button counts as cancel; with no listener set, a click just
        // closes the dialog.
        if (onConfirmListener != null) {
            if (view.getId() == R.id.confirm_button) {
                onConfirmListener.onConFirm();
            } else {
                onConfirmListener.onCancel();
            }
        }
        dismiss();
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    public interface OnConfirmListener {
        void onConFirm();

        void onCancel();
    }
}
