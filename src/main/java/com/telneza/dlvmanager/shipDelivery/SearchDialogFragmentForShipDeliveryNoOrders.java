/*
 * Search dialog for parcels without orders that cannot be cancelled. onViewCreated binds the close
 * icon and search button to the fragment's own onClick, fills both date fields with today's date
 * and gives each field its own date picker. Search reads the three fields, hands them on and
 * closes. Close just dismisses with no callback. Both paths turn cancelable back on before
 * dismissing.
 */
package com.telneza.dlvmanager.shipDelivery;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Search dialog for parcels without an order: a content text and a date range, handed to
 * OnConfirmListener. Written after SearchDialogFragmentForShipDelivery.
 */
public class SearchDialogFragmentForShipDeliveryNoOrders extends DialogFragment implements View.OnClickListener {

    private Button searchButton;
    private ImageView closeImageView;
    /**
     * Found in onViewCreated, so they are null until the view exists.
     */
    private TextInputEditText contentTextInputEditText, startDateTextInputEditText, endDateTextInputEditText;

    public static SearchDialogFragmentForShipDeliveryNoOrders newInstance() {
        SearchDialogFragmentForShipDeliveryNoOrders fragment = new SearchDialogFragmentForShipDeliveryNoOrders();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside taps are ignored, so only the close icon or the search button
        // ends the dialog.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_search_for_ship_delivery_no_orders, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        closeImageView = view.findViewById(R.id.close_imageview);
        searchButton = view.findViewById(R.id.search_button);
        contentTextInputEditText = view.findViewById(R.id.content_textinputedittext);
        startDateTextInputEditText = view.findViewById(R.id.start_date_textinputedittext);
        endDateTextInputEditText = view.findViewById(R.id.end_date_textinputedittext);

        closeImageView.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        //預設時間
        startDateTextInputEditText.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        // Start and end both begin at today, so an untouched search covers only the current day.
        endDateTextInputEditText.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));

        //起訖時間
        setDatePicker(startDateTextInputEditText);
        // Each call makes its own Calendar, so picking a start date does not move the end picker's
        // starting date.
        setDatePicker(endDateTextInputEditText);
    }

    /**
     * A tap on the field opens a date picker that writes "yyyy-MM-dd" back into it.
     */
    private void setDatePicker(final TextInputEditText editText) {
        // Starts at the current date, not at the field's text. It is updated on each pick, so the
        // picker reopens on the last chosen date, or on today if none was picked.
        final Calendar myCalendar = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                // monthOfYear is 0-based, the same as Calendar.MONTH, so it goes in unchanged.
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Month and day are zero-padded: monthOfYear 0 with dayOfMonth 7 gives -01-07
                // after the four-digit year.
                editText.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN).format(myCalendar.getTime()));
            }
        };
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {    //防呆，避免快速點兩下
                    return;
                }
                new DatePickerDialog(getContext(), date, myCalendar.get(Calendar.YEAR),
                        myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (Utils.isFastDoubleClick()) {    //防呆，避免快速點兩下
            return;
        }
        switch (view.getId()) {
            case R.id.close_imageview:
                setCancelable(true);
                dismiss();
                break;
            case R.id.search_button:
                // With no listener set, a search tap does nothing and the dialog stays open; only
                // close can then dismiss it.
                if (onConfirmListener != null) {
                    // Only the content is trimmed. The dates go out as the field text, which the
                    // defaults and the picker write as yyyy-MM-dd.
                    String content = contentTextInputEditText.getText().toString().trim();
                    String startDate = startDateTextInputEditText.getText().toString();
                    String endDate = endDateTextInputEditText.getText().toString();
                    // Called before dismiss, while the dialog is still attached.
                    onConfirmListener.onSearch(content, startDate, endDate);
                    setCancelable(true);
                    dismiss();
                }
                break;
        }
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    /**
     * Plain field, not restored on recreation: a recreated dialog's search button does nothing
     * until a listener is set again.
     */
    private OnConfirmListener onConfirmListener;

    public interface OnConfirmListener {
        /**
         * The dates arrive as yyyy-MM-dd text from the date fields, and the content arrives
         * already trimmed.
         */
        void onSearch(String content, String startDate, String endDate);
    }
}
