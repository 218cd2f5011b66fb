/*
 * Shows a list of DataItemLayer1 entries as rows that hold only their name, and reports which row
 * was tapped. The list arrives later through setData, which swaps in the caller's list and redraws
 * every row; until then the list is empty. Each tap goes to the Callback given at construction
 * with the row's current adapter position, so the receiver must look the item up in the same list
 * it passed in.
 */
package com.telneza.dlvmanager.adapter.carCheck;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.data.item.DataItemLayer1;

import java.util.ArrayList;
import java.util.List;

public class ReportCheckAdapter extends RecyclerView.Adapter<ReportCheckAdapter.ViewHolder> {
    List<DataItemLayer1> workList = new ArrayList<>();
    private LayoutInflater inflater = null;
    private Context context;
    private Callback callback;

    public ReportCheckAdapter(Context ctx, Callback callback) {
        context = ctx;
        this.callback = callback;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_report_car_check, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        // A null name shows as empty text, so a reused row never keeps the previous item's name.
        viewHolder.nameTextView.setText(workList.get(position).getName() == null ? "" : workList.get(position).getName());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type, so RecyclerView reuses a row
        // view only for the same position, e.g. a holder made for position 3 is never bound to
        // position 4.
        return position;
    }

    @Override
    public int getItemCount() {
        return workList.size();
    }

    public void setData(List<DataItemLayer1> data) {
        // The caller's list is kept as is, not copied, and it must not be null because
        // getItemCount calls size() on it.
        workList = data;
        this.notifyDataSetChanged();

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout layout;
        public TextView nameTextView;

        public ViewHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.layout);
            nameTextView = view.findViewById(R.id.name_textview);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition returns NO_POSITION (-1) if the row is tapped while its
                    // data is being updated; such a tap is ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    callback.onItemClick(getAdapterPosition());
                }
            });
        }
    }

    public interface Callback {
        void onItemClick(int position);
    }

}
