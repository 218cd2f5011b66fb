/*
 * Displays an editable list of areas, each row showing a name and three integer counts (normal
 * cages, low-temperature cages, pallets), and writes edits straight back into the list it was
 * given. Each bind installs a fresh Callback on the row's holder, and only then fills the fields.
 * The holder's text watchers forward every change to that Callback with the holder's current
 * adapter position. The Callback parses the text, marks the item as "edit" when a value really
 * changed, and stores the new count. The list is held by reference, so the caller sees these edits
 * without any copy step.
 */
package com.telneza.dlvmanager.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.data.DataDlvStationCageSend;

import java.util.List;

/**
 * RecyclerView adapter over the caller's list; canEdit decides whether the three count fields
 * accept input.
 */
public class DlvStationCageListAdapter extends RecyclerView.Adapter<DlvStationCageListAdapter.ViewHolder> {

    /**
     * Same list object the caller passed in, mutated in place by the change callbacks below.
     */
    private List<DataDlvStationCageSend> workList;

    private final OnItemClickListener listener;

    boolean canEdit;

    boolean isNew;

    public DlvStationCageListAdapter(boolean canEdit, List<DataDlvStationCageSend> workList,boolean isNew, OnItemClickListener listener) {
        this.workList = workList;
        this.listener = listener;
        this.canEdit = canEdit;
        this.isNew = isNew;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the parent but without attaching, so the row gets the RecyclerView's
        // layout params while RecyclerView stays in charge of adding it.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_cage_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        // The callback must be set before bind, because bind's setText calls fire the watchers.
        // Those echo calls parse to the value already stored, so they leave the type unchanged.
        viewHolder.setCallback(new Callback(){
            @Override
            public void onNormalCageChange(int position, Editable s) {
                try {
                    int val = Integer.parseInt(s.toString());
                    if(workList.get(position).getNormalcage() != val){
                        if(!workList.get(position).getType().equals("store")){
                            workList.get(position).setType("edit");
                        }
                    }
                    // The store happens whether or not the value differed, so it is the type flag,
                    // not this assignment, that records a real edit.
                    workList.get(position).setNormalcage(val);
                }catch (Exception e){

                }
            }

            @Override
            public void onLowTempCageChange(int position, Editable s) {
                try {
                    int val = Integer.parseInt(s.toString());
                    if(workList.get(position).getLowtempcage() != val){
                        if(!workList.get(position).getType().equals("store")){
                            workList.get(position).setType("edit");
                        }
                    }
                    workList.get(position).setLowtempcage(val);
                }catch (Exception e){

                }
            }

            @Override
            public void onPalletChange(int position, Editable s) {
                try {
                    int val = Integer.parseInt(s.toString());
                    if(workList.get(position).getPallet() != val){
                        if(!workList.get(position).getType().equals("store")){
                            workList.get(position).setType("edit");
                        }
                    }
                    workList.get(position).setPallet(val);
                }catch (Exception e){

                }
            }
        });
        // The listener is handed to bind along with the row's data and the adapter-wide edit flag.
        viewHolder.bind(canEdit,workList.get(position), listener);
    }
    
    @Override
    public int getItemCount() {
        return workList.size();
    }

    /**
     * Holds one row's views. Its watchers are created once per holder, but the Callback they call
     * is replaced on every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout layoutMain;
        TextView txtName;
        EditText editNormalCage;
        EditText editLowTempCage;
        EditText editPallet;

        Callback callback;
        public void setCallback(Callback callback){
            this.callback = callback;
        }
        /**
         * Shared by all three fields. On gaining focus it selects the whole value, so typing
         * replaces the number instead of appending to it.
         */
        View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                Log.v("tester"," onFocusChange.." + b);
                if(b) {
                    // The selectAll is posted so it runs after the focus change and its touch
                    // handling finish; selecting inside the focus callback could be undone by that
                    // handling.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            ((EditText)view).selectAll();
                        }
                    });
                }
            }
        };
        public ViewHolder(@NonNull View itemLayoutView) {
            super(itemLayoutView);

            layoutMain = (LinearLayout) itemLayoutView.findViewById(R.id.layoutMain);
            txtName = (TextView) itemLayoutView.findViewById(R.id.txtName);
            editNormalCage = (EditText) itemLayoutView.findViewById(R.id.editNormalCage);
            editLowTempCage = (EditText) itemLayoutView.findViewById(R.id.editLowTempCage);
            editPallet = (EditText) itemLayoutView.findViewById(R.id.editPallet);

            editNormalCage.setOnFocusChangeListener(onFocusChangeListener);
            editLowTempCage.setOnFocusChangeListener(onFocusChangeListener);
            editPallet.setOnFocusChangeListener(onFocusChangeListener);

            editNormalCage.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if(callback != null){
                        // getAdapterPosition gives the row's current index at the time of the
                        // edit, not the index it had when bound. If it is NO_POSITION, the list
                        // lookup throws inside the callback's try and the change is dropped.
                        callback.onNormalCageChange(getAdapterPosition(),s);
                    }
                }
            });

            editLowTempCage.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if(callback != null){
                        callback.onLowTempCageChange(getAdapterPosition(),s);
                    }
                }
            });

            editPallet.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if(callback != null){
                        callback.onPalletChange(getAdapterPosition(),s);
                    }
                }
            });
        }

        /**
         * Writes the three counts as decimal text; a null area name shows as an empty string.
         */
        public void bind(boolean canEdit, DataDlvStationCageSend dataDlvStationCageSend,
                         final OnItemClickListener listener) {
            txtName.setText(dataDlvStationCageSend.getArea_nm() == null ? "" : dataDlvStationCageSend.getArea_nm());
            editNormalCage.setText(""+dataDlvStationCageSend.getNormalcage());
            editLowTempCage.setText(""+dataDlvStationCageSend.getLowtempcage());
            editPallet.setText(""+dataDlvStationCageSend.getPallet());

            if(canEdit){
                editNormalCage.setEnabled(true);
                editLowTempCage.setEnabled(true);
                editPallet.setEnabled(true);
            }else{
                editNormalCage.setEnabled(false);
                editLowTempCage.setEnabled(false);
                editPallet.setEnabled(false);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(DataDlvStationCageSend item);
    }

    /**
     * Receives each raw edit together with the adapter position it came from, for each of the
     * three count fields.
     */
    public interface Callback {
        void onNormalCageChange(int position, Editable s);
        void onLowTempCageChange(int position, Editable s);
        void onPalletChange(int position, Editable s);
    }
}
