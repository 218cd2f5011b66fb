/*
 * Shows a date picker dialog at the bottom of the screen and reports the chosen date as a string
 * through Callback. The date comes in the arguments and is parsed with PublicData.sdfYYYYMMDD into
 * the shared Calendar cal, which then seeds the DatePicker. From then on the picker's change
 * listener writes each new selection back into cal. The Complete button formats cal with the same
 * formatter, and setOnCallBack must be called before then for the result to be delivered.
 */
package com.telneza.dlvmanager.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.data.PublicData;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class PickerDate extends DialogFragment{
    Callback callback;
    DatePicker datePicker;
    TextView txtComplete;
    String title;
    /**
     * This one Calendar holds the selection: the argument seeds it, onDateChanged updates it and
     * Complete reads it. It keeps the current moment when the argument does not parse.
     */
    Calendar cal = Calendar.getInstance();

    public PickerDate() {
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDailogTheme);

    }

    /**
     * Both values go into the fragment arguments, so they are restored if the fragment is
     * recreated.
     */
    public static PickerDate newInstance(String title,String dt) {
        PickerDate newFragment = new PickerDate();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("dt", dt);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    public void setOnCallBack(Callback callback){
        this.callback = callback;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Docks the dialog to the bottom at full width over a transparent window background and
        // gives it the DialogAnimation window animation.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDailogTheme);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Without arguments dt stays empty, the parse below fails, and cal keeps the current date.
        String dt = "";
        Bundle args = getArguments();
        if(args != null) {
            title = args.getString("title");
            dt = args.getString("dt");
        }

        View rootView = inflater.inflate(R.layout.picker_date, container);
        TextView txtTitle = (TextView)rootView.findViewById(R.id.txtTitle);
        txtComplete = (TextView)rootView.findViewById(R.id.txtComplete);
        datePicker = (DatePicker)rootView.findViewById(R.id.datePicker);

        // Blocks focus on the picker's inner fields, so dates can change only by scrolling and not
        // by typing.
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        // A minimum of 0 ms, the Unix epoch, allows any date from 1970 on.
        datePicker.setMinDate(0);

        try {
            Date datetime = PublicData.sdfYYYYMMDD.parse(dt);
            cal.setTime(datetime);

        } catch (ParseException e) {
            e.printStackTrace();
        }


        setPicker(cal);

        txtTitle.setText(title);

        setEvents();

        return rootView;
    }

    private void setEvents(){

        txtComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null){
                    // Uses the same formatter that parsed dt, so the result has the same text form
                    // as the input. Without a callback the dialog still closes and nothing is
                    // reported.
                    callback.onCompleteClick(PublicData.sdfYYYYMMDD.format(cal.getTime()));
                }
                dismiss();
            }
        });


        // init repeats the date that setPicker already applied and installs the listener.
        // monthOfYear is 0-based like Calendar.MONTH, so values copy straight across (March
        // arrives as 2).
        datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {

            @Override
            public void onDateChanged(DatePicker view, int year,   int monthOfYear, int dayOfMonth) {
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, monthOfYear);
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            }
        });



    }


    private void setPicker(Calendar cal){
        datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

    }


    public interface Callback {
        abstract void onCompleteClick(String data);
    }
}
