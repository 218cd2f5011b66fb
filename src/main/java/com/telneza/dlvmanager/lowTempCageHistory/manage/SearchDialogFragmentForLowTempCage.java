/*
 * Shows a modal search form that collects a car type, an error type and a start and end date, then
 * hands all four values to a listener. onViewCreated runs initView and then bindView, in that
 * order, because bindView wires listeners onto the views that initView looks up. The two choice
 * fields open anchored popup lists that write the picked text into the field. The two date fields
 * open a DatePickerDialog seeded from their own Calendar. The search button reads the field texts,
 * replaces empty choices with the last list entry, calls OnConfirmListener.onSearch and dismisses
 * the dialog.
 */
package com.telneza.dlvmanager.lowTempCageHistory.manage;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SearchDialogFragmentForLowTempCage extends DialogFragment implements View.OnClickListener {
    private String TAG = this.getClass().getName();
    private ImageView closeImageView;
    private Button searchButton;

    private TextInputEditText carTypeTextInputEditText;
    private ListPopupWindow listPopupWindowForCarType;

    private TextInputEditText errorTypeTextInputEditText;
    private ListPopupWindow listPopupWindowForErrorType;

    private TextInputEditText startDateTextInputEditText;
    private TextInputEditText endDateTextInputEditText;

    /**
     * Stays null until setOnConfirmListener is called; while null, the search button does nothing
     * and the dialog stays open.
     */
    private OnConfirmListener onConfirmListener;

    /**
     * Attaches an empty Bundle, so getArguments() is non-null even though no keys are stored.
     */
    public static SearchDialogFragmentForLowTempCage newInstance() {
        SearchDialogFragmentForLowTempCage fragment = new SearchDialogFragmentForLowTempCage();
        Bundle b = new Bundle();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Blocks dismissal by back press or outside touch, so only the close icon or a search with
        // a listener set can close the dialog.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_search_for_low_temp_cage, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        bindView();
    }

    private void initView(View rootView) {
        closeImageView = rootView.findViewById(R.id.close_imageview);
        searchButton = rootView.findViewById(R.id.search_button);

        carTypeTextInputEditText = rootView.findViewById(R.id.car_type_textinputedittext);
        errorTypeTextInputEditText = rootView.findViewById(R.id.error_type_textinputedittext);
        startDateTextInputEditText = rootView.findViewById(R.id.start_date_textinputedittext);
        endDateTextInputEditText = rootView.findViewById(R.id.end_date_textinputedittext);
    }

    private void bindView() {
        closeImageView.setOnClickListener(this);
        searchButton.setOnClickListener(this);


        //ListPopupWindow
        String[] arr = {"冷凍", "冷藏", "混籠", "全部"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getContext(), android.R.layout.simple_spinner_dropdown_item, arr);
        listPopupWindowForCarType = new ListPopupWindow(this.getContext(), null, R.attr.listPopupWindowStyle, R.style.myListPopupWindow);
        listPopupWindowForCarType.setAdapter(adapter);
        listPopupWindowForCarType.setAnchorView(carTypeTextInputEditText);
        listPopupWindowForCarType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The field's text is the only record of the choice; onClick reads it back from
                // the field, not from the popup.
                carTypeTextInputEditText.setText(parent.getAdapter().getItem(position).toString());
                listPopupWindowForCarType.dismiss();
            }
        });
        carTypeTextInputEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the popup below the field each time it is tapped; the field text itself is
                // not edited here.
                listPopupWindowForCarType.show();
            }
        });

        // As with the car types, the last entry doubles as the default that onClick uses for a
        // blank error type.
        String[] arr2 = {"溫度", "蓄冷板", "漏水","需處理回報","全部"};
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this.getContext(), android.R.layout.simple_spinner_dropdown_item, arr2);
        listPopupWindowForErrorType = new ListPopupWindow(this.getContext(), null, R.attr.listPopupWindowStyle, R.style.myListPopupWindow);
        listPopupWindowForErrorType.setAdapter(adapter2);
        listPopupWindowForErrorType.setAnchorView(errorTypeTextInputEditText);
        listPopupWindowForErrorType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                errorTypeTextInputEditText.setText(parent.getAdapter().getItem(position).toString());
                listPopupWindowForErrorType.dismiss();
            }
        });
        errorTypeTextInputEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listPopupWindowForErrorType.show();
            }
        });


        //DatePicker
        startDateTextInputEditText.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        endDateTextInputEditText.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));

        // Kept for the life of the view, so reopening the start picker shows the last date picked;
        // before any pick it holds the current time.
        final Calendar myCalendar = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                // DatePicker months are 0-based like Calendar.MONTH, so the value is stored
                // unchanged; picking March gives 2, which formats as "-03-".
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "yyyy-MM-dd";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.TAIWAN);

                startDateTextInputEditText.setText(sdf.format(myCalendar.getTime()));
            }

        };

        startDateTextInputEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops rapid repeat taps so two pickers cannot be stacked on top of each other.
                if (Utils.isFastDoubleClick()) {
                    return;
                }

                new DatePickerDialog(getContext(), date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });


        // A separate Calendar, so the end picker remembers its own last date independently of the
        // start picker.
        final Calendar myCalendar2 = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener date2 = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar2.set(Calendar.YEAR, year);
                myCalendar2.set(Calendar.MONTH, monthOfYear);
                myCalendar2.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String myFormat = "yyyy-MM-dd";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.TAIWAN);

                // Writes only the end field; the two date listeners never touch each other's
                // field.
                endDateTextInputEditText.setText(sdf.format(myCalendar2.getTime()));
            }

        };

        endDateTextInputEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastDoubleClick()) {
                    return;
                }

                new DatePickerDialog(getContext(), date2, myCalendar2
                        .get(Calendar.YEAR), myCalendar2.get(Calendar.MONTH),
                        myCalendar2.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The same debounce guards both the close icon and the search button.
        if (Utils.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.close_imageview:
                // Cancelable is switched back on just before dismiss, undoing the setting from
                // onCreate.
                setCancelable(true);
                dismiss();
                break;
            case R.id.search_button:
                if (this.onConfirmListener != null) {
                    // An empty field becomes the last list entry, so the listener never receives
                    // an empty car or error type.
                    String carType=carTypeTextInputEditText.getText().toString().equals("")? "全部" : carTypeTextInputEditText.getText().toString();
                    String errorType=errorTypeTextInputEditText.getText().toString().equals("")? "全部" : errorTypeTextInputEditText.getText().toString();
                    // Dates are passed exactly as displayed, as yyyy-MM-dd strings, with no
                    // parsing or range check here.
                    String startDate=startDateTextInputEditText.getText().toString();
                    String endDate=endDateTextInputEditText.getText().toString();
                    // The listener runs before dismiss, so it sees the fields while the dialog is
                    // still attached.
                    this.onConfirmListener.onSearch(carType,errorType,startDate,endDate);
                    setCancelable(true);
                    dismiss();
                }

                break;
            default:
                break;

        }
    }

    /**
     * Receives the four search values as text; the two type values are never empty.
     */
    public interface OnConfirmListener {
        void onSearch(String carType,String errorType,String startDate,String endDate);

    }

    /**
     * A later call replaces the earlier listener; it must be set before the user taps search, or
     * the tap is ignored.
     */
    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }
}
