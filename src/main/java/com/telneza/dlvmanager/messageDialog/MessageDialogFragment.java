/*
 * Shows announcements in a dialog with a read checkbox and a close icon, and the back key or an
 * outside tap cannot cancel it. newInstance stores the list in the argument bundle, onCreate reads
 * it back, and once the view exists the list goes to a MessageDialogAdapter in a vertical list.
 * The close icon is the only way out: it reports the checkbox state to the listener, if one is
 * set, and then dismisses the dialog.
 */
package com.telneza.dlvmanager.messageDialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.data.announce.DataAnnounceDetail;
import com.telneza.dlvmanager.utils.Utils;
import com.telneza.dlvmanager.view.MarginItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class MessageDialogFragment extends DialogFragment implements View.OnClickListener {

  private String TAG = "MessageDialogFragment";

  private CheckBox readCheckBox;
  private ImageView closeImageView;
  private RecyclerView recyclerView;
  private MessageDialogAdapter adapter;

  private OnConfirmListener onConfirmListener;

  private ArrayList<DataAnnounceDetail> announceDataList = new ArrayList<>();

  /**
   * The list is cast to ArrayList so it can be stored as Serializable. Passing any other List type
   * throws ClassCastException here.
   */
  public static MessageDialogFragment newInstance(List<DataAnnounceDetail> announceDataList) {
    MessageDialogFragment fragment = new MessageDialogFragment();
    Bundle bundle = new Bundle();
    bundle.putSerializable("announceDataList", (ArrayList<DataAnnounceDetail>) announceDataList);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Needs the bundle made by newInstance. Without arguments, getArguments() is null and this
    // line throws.
    announceDataList = (ArrayList<DataAnnounceDetail>) getArguments().getSerializable("announceDataList");
    // The back key and outside taps do not close the dialog, so every close goes through onClick
    // and the checkbox state can be reported.
    setCancelable(false);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_fragment_message, container, false);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initView(view);
    bindView();
  }

  private void initView(View view) {
    readCheckBox = (CheckBox) view.findViewById(R.id.read_checkbox);
    closeImageView = (ImageView) view.findViewById(R.id.close_imageview);
    recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

    // The adapter gets the same list object that was read from the arguments.
    adapter = new MessageDialogAdapter(getContext(), announceDataList);
  }

  private void bindView() {
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    recyclerView.addItemDecoration(new MarginItemDecoration(10, 1));
    recyclerView.setAdapter(adapter);

    closeImageView.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    // Ignores a fast second tap, so one close does not call the listener twice.
    if (Utils.isFastDoubleClick()) return;
    if (v.getId() == R.id.close_imageview) {
      // The listener is not restored when the dialog is recreated; the close icon still closes it.
      if (onConfirmListener!= null) {
        onConfirmListener.onCancel(readCheckBox.isChecked());
      }
      // Makes the dialog cancelable again just before it is dismissed.
      setCancelable(true);
      dismiss();
    }
  }

  public interface OnConfirmListener {
    /**
     * Receives whether the read box was ticked at the moment the dialog was closed.
     */
    void onCancel(boolean checked);
  }

  public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
    this.onConfirmListener = onConfirmListener;
  }

}
