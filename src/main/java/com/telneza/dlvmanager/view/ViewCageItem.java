/*
 * Row view for one station area that edits three counts, normal cage, low-temp cage and pallet,
 * for a DataDlvStationCageSend object. setData binds an object and fills the fields. Typed values
 * are copied back into that same object on detach, on keepData and on getdataDlvStationCageSend,
 * and are shown again from it when the view is reattached. Every read of a field goes through
 * parseCount, so blank or unparsable text counts as 0.
 */
package com.telneza.dlvmanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.data.DataDlvStationCageSend;

public class ViewCageItem  extends LinearLayout {

    LinearLayout layoutMain;
    TextView txtName;
    EditText editNormalCage,editLowTempCage,editPallet;

    Context context;

    DataDlvStationCageSend dataDlvStationCageSend;

    public ViewCageItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        init();
    }

    public ViewCageItem(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * Called from both constructors; inflating with this view as root adds the layout's children
     * to it, so the findViewById calls below search inside it.
     */
    public void init() {
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflate != null) {
            inflate.inflate(R.layout.view_cage_item, this);
        }

        // Full width, content height and weight 1 when placed in a LinearLayout parent.
        LinearLayout.LayoutParams layoutParam1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,1f
        );
        setLayoutParams(layoutParam1);


        layoutMain =findViewById(R.id.layoutMain);
        txtName =findViewById(R.id.txtName);
        editNormalCage=findViewById(R.id.editNormalCage);
        editLowTempCage=findViewById(R.id.editLowTempCage);
        editPallet=findViewById(R.id.editPallet);

        // Fields start at "0" so an item not yet bound reads as zero counts.
        editNormalCage.setText("0");
        editLowTempCage.setText("0");
        editPallet.setText("0");

        setEvents();
    }

    private void setEvents() {
        editNormalCage.setOnFocusChangeListener(onFocusChangeListener);
        editLowTempCage.setOnFocusChangeListener(onFocusChangeListener);
        editPallet.setOnFocusChangeListener(onFocusChangeListener);
    }

    // Select the whole value when a field gains focus so typing replaces it
    View.OnFocusChangeListener onFocusChangeListener= new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(final View view, boolean hasFocus) {
            Log.v("robin", " onFocusChange.." + hasFocus);
            if (hasFocus) {
                // The selection is posted so it runs after the focus change has finished rather
                // than inside the listener.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        ((EditText) view).selectAll();
                    }
                });
            }
        }
    };


    @Override
    protected void onAttachedToWindow() {
        Log.v("robin","onAttachedToWindow...");

        // Refills the fields from the bound object, so counts saved on detach reappear when the
        // view is attached again; before setData nothing changes.
        if(dataDlvStationCageSend!=null){
            editNormalCage.setText(""+dataDlvStationCageSend.getNormalcage());
            editLowTempCage.setText(""+dataDlvStationCageSend.getLowtempcage());
            editPallet.setText(""+dataDlvStationCageSend.getPallet());
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        Log.v("robin","onDetachedFromWindow...");
        // Detaching writes the typed counts back into the data object. This relies on setData
        // having been called; empty or non-numeric text is stored as 0.
        dataDlvStationCageSend.setNormalcage(parseCount(editNormalCage));
        dataDlvStationCageSend.setLowtempcage(parseCount(editLowTempCage));
        dataDlvStationCageSend.setPallet(parseCount(editPallet));
        super.onDetachedFromWindow();
    }

    /**
     * Same write-back as on detach, for callers that need the object up to date while the view
     * stays attached.
     */
    public void keepData() {
        dataDlvStationCageSend.setNormalcage(parseCount(editNormalCage));
        dataDlvStationCageSend.setLowtempcage(parseCount(editLowTempCage));
        dataDlvStationCageSend.setPallet(parseCount(editPallet));
    }

    /**
     * True when at least one count is above zero; negative or unparsable entries add nothing. For
     * example "0", "", "2" gives true, while "0", "-1", "abc" gives false.
     */
    public boolean checkCount() {
        return (parseCount(editNormalCage) > 0 ||
                parseCount(editLowTempCage) > 0 ||
                parseCount(editPallet) > 0);

    }

    /**
     * Integer.parseInt throws NumberFormatException for empty text, letters or values beyond int
     * range such as "3000000000", and each of these becomes 0 here.
     */
    private int parseCount(EditText edit) {
        try {
            return Integer.parseInt(edit.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Copies the fields into the bound object before returning it, so the caller gets that
     * instance holding the current counts.
     */
    public DataDlvStationCageSend getdataDlvStationCageSend() {
        dataDlvStationCageSend.setNormalcage(parseCount(editNormalCage));
        dataDlvStationCageSend.setLowtempcage(parseCount(editLowTempCage));
        dataDlvStationCageSend.setPallet(parseCount(editPallet));

        return  this.dataDlvStationCageSend;
    }

    /**
     * Binds the object that keepData, getdataDlvStationCageSend and onDetachedFromWindow write
     * into; counts are shown as plain decimal text.
     */
    public void setData(DataDlvStationCageSend data) {
        this.dataDlvStationCageSend=data;
        // A null area name is shown as an empty label.
        txtName.setText(data.getArea_nm()==null ? "" : data.getArea_nm());
        editNormalCage.setText(""+data.getNormalcage());
        editLowTempCage.setText(""+data.getLowtempcage());
        editPallet.setText(""+data.getPallet());
    }
}
