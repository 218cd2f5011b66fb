/*
 * Shows a list of announcement records in a RecyclerView, one card per record. Each card's title,
 * date and body are filled from the record's subject, updated time and detail. The list given to
 * the constructor is kept as the same object and read again on every bind, and a null list counts
 * as empty.
 */
package com.telneza.dlvmanager.messageDialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.data.announce.DataAnnounceDetail;
import com.telneza.dlvmanager.utils.Utils;

import java.util.ArrayList;

public class MessageDialogAdapter extends RecyclerView.Adapter<MessageDialogAdapter.ViewHolder> implements View.OnClickListener {

  private String TAG = "MessageDialogAdapter";

  private ArrayList<DataAnnounceDetail> data = new ArrayList<>();
  private Context context;

  /**
   * Replaces the empty default list with the caller's list object. Items added to that list later
   * appear only after the RecyclerView rebinds.
   */
  public MessageDialogAdapter(Context context, ArrayList<DataAnnounceDetail> data) {
    this.context = context;
    this.data = data;
  }

  class ViewHolder extends RecyclerView.ViewHolder {
    private TextView titleTextView;
    private TextView announceDateTextView;
    private TextView contentTextView;

    public ViewHolder(View itemView) {
      super(itemView);
      initUI(itemView);
      bindUI();
    }

    private void initUI(View view) {
      titleTextView = (TextView) view.findViewById(R.id.title_textview);
      announceDateTextView = (TextView) view.findViewById(R.id.announce_date_textview);
      contentTextView = (TextView) view.findViewById(R.id.content_textview);
    }

    private void bindUI() {
    }

    /**
     * Runs on every bind, so all three fields are overwritten and a recycled holder never keeps an
     * older record's text. The date is shown exactly as the record stores it, with no formatting.
     */
    public void setUI(DataAnnounceDetail data) {
      titleTextView.setText(data.getAnnounce_subject());
      announceDateTextView.setText(data.getUpdated_at());
      contentTextView.setText(data.getAnnounce_detail());
    }
  }

  @Override
  public MessageDialogAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new MessageDialogAdapter.ViewHolder(LayoutInflater.from(parent.getContext())
        .inflate(R.layout.card_message_dialog, parent, false));
  }

  @Override
  public void onBindViewHolder(MessageDialogAdapter.ViewHolder holder, final int position) {
    holder.setUI(data.get(position));
  }

  @Override
  public int getItemCount() {
    // A null list reports zero items, so the RecyclerView never calls onBindViewHolder on it.
    return data == null ? 0 : data.size();
  }

  public  ArrayList<DataAnnounceDetail> getData() {
    return data;
  }

  @Override
  public void onClick(View v) {
    // Rapid repeat taps return here before the view id is read.
    if (Utils.isFastDoubleClick()) return;
    switch (v.getId()) {
    }
  }
}
