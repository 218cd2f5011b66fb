package com.telneza.dlvmanager.stackManage.stackerError.remarkDialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.utils.Utils;

/**
 * 備註對話框: shows the remark of one detail group, numbered like the photo dialog.
 */
public class RemarkDialogFragment extends DialogFragment implements View.OnClickListener {

    private TextView nameTextView;
    private TextView contentTextView;
    private ImageView closeImageView;

    private int position;
    private String name;
    private String remark;

    /**
     * @param position 順序
     * @param name     項目名稱
     * @param remark   備註
     */
    public static RemarkDialogFragment newInstance(int position, String name, String remark) {
        RemarkDialogFragment fragment = new RemarkDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putString("name", name);
        bundle.putString("remark", remark);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = getArguments().getInt("position");
        name = getArguments().getString("name");
        remark = getArguments().getString("remark");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_remark, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nameTextView = view.findViewById(R.id.name_textview);
        contentTextView = view.findViewById(R.id.content_textview);
        closeImageView = view.findViewById(R.id.close_imageview);

        // For example, position 3 and name "A" give "3. A備註".
        nameTextView.setText(position + ". " + name + "備註");
        contentTextView.setText(remark == null ? "" : remark);
        closeImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (Utils.isFastDoubleClick()) {
            return;
        }
        if (view.getId() == R.id.close_imageview) {
            dismiss();
        }
    }
}
