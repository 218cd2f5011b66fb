package com.telneza.dlvmanager.stackManage.stackerError.remarkDialog;

import android.os.Bundle;

/**
 * 備註對話框 of the stacker error screens: the same dialog as the car error screens'.
 */
public class RemarkDialogFragment extends com.telneza.dlvmanager.carCheckManage.carError.remarkDialog.RemarkDialogFragment {

    /**
     * @param position 順序
     * @param name     項目名稱
     * @param remark   備註
     */
    public static RemarkDialogFragment newInstance(int position, String name, String remark) {
        RemarkDialogFragment fragment = new RemarkDialogFragment();
        Bundle bundle = com.telneza.dlvmanager.carCheckManage.carError.remarkDialog.RemarkDialogFragment
                .newInstance(position, name, remark).getArguments();
        fragment.setArguments(bundle);
        return fragment;
    }
}
