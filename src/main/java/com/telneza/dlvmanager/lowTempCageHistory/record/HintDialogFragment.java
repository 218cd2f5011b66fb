/*
 * DialogFragment from fragment_hint_dialog with a single confirm button, created through
 * newInstance with an empty arguments bundle. Because onCreate turns cancelable off, back presses
 * and outside taps do nothing, and the confirm button is the only way to close it. The listener is
 * read when the button is tapped, so setOnConfirmListener works before or after show.
 */
package com.telneza.dlvmanager.lowTempCageHistory.record;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.telneza.dlvmanager.R;

/**
 * Photo hint shown when the low-temp-cage report opens: which photos the report needs. Confirm
 * reports to OnConfirmListener and closes it.
 */
public class HintDialogFragment extends DialogFragment {

    /**
     * Plain field, not saved: a fragment recreated by the system has no listener until one is set
     * again, and confirm then only dismisses.
     */
    private OnConfirmListener onConfirmListener;

    public static HintDialogFragment newInstance() {
        HintDialogFragment fragment = new HintDialogFragment();
        // An empty bundle; the fragment reads no arguments.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the dialog is shown, so back presses and outside taps never close it.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hint_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button confirmButton = view.findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onConfirmListener != null) {
                    // Runs before dismiss, while the dialog is still attached.
                    onConfirmListener.onConFirm();
                }
                dismiss();
            }
        });
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    public interface OnConfirmListener {
        void onConFirm();
    }
}
