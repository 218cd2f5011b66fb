/*
 * Turns a list of strings into RecyclerView rows. onCreateViewHolder inflates one row layout, the
 * ViewHolder looks up its text view once, and onBindViewHolder writes the entry at that position
 * into it.
 */
package com.telneza.dlvmanager.adapter.carCheck;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telneza.dlvmanager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Read-only list of the vehicle's last reported errors, one text per row. A null list shows no
 * rows.
 */
public class ErrorReportHistoryAdapter extends RecyclerView.Adapter<ErrorReportHistoryAdapter.ViewHolder> {
    List<String> workList = new ArrayList<>();
    private Context context;

    public ErrorReportHistoryAdapter(Context ctx, List<String> lasterror) {
        context = ctx;
        if (lasterror != null) {
            // The caller's list is kept, not copied, so later changes to it reach the rows once
            // the adapter is notified.
            workList = lasterror;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_error_report_history, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        // A null entry is written as empty text.
        viewHolder.nameTextView.setText(workList.get(position) == null ? "" : workList.get(position));
    }

    @Override
    public int getItemCount() {
        // The row count follows the current size of the shared list.
        return workList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameTextView;

        public ViewHolder(View view) {
            super(view);
            // The view is looked up once per holder, so binding only sets text.
            nameTextView = view.findViewById(R.id.name_textview);
        }
    }
}
