/*
 * Shows an hour and minute picker dialog at the bottom of the screen and reports the chosen time
 * as a zero-padded "HH:mm" string through Callback.onSubmit. onCreateView turns the "time"
 * argument into the starting values selHHIdx and selMMIdx. setPcker then styles the two
 * NumberPickers, bounds them to 0–23 and 0–59 and selects those values. No selection is tracked
 * while scrolling; the Complete handler reads both pickers directly. Text and divider colours are
 * changed by reflection on private NumberPicker fields, and each styling step does nothing if its
 * field is not found.
 */
package com.telneza.dlvmanager.dialog;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.telneza.dlvmanager.R;

import java.lang.reflect.Field;
import java.util.Calendar;

public class PickerTime extends DialogFragment {
    Callback callback;

    NumberPicker npHH;
    NumberPicker npMM;
    TextView txtComplete;

    /**
     * These hold the starting hour and minute. They stay 0, giving 00:00, when no arguments were
     * supplied.
     */
    int selHHIdx = 0;
    int selMMIdx = 0;

    public static PickerTime newInstance(String title, String time) {
        PickerTime newFragment = new PickerTime();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("time", time);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    public void setOnCallBack(Callback callback){
        this.callback = callback;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        String title = "";
        Bundle args = getArguments();
        if(args != null) {
            title = args.getString("title");
            // Accepts exactly two colon-separated integers. "08:30" gives hour 8 and minute 30,
            // while "8", "08:30:00" or "ab:cd" fall back to the current hour and minute.
            String[] tmp = args.getString("time").split(":");
            boolean parsed = false;
            if(tmp.length == 2) {
                try {
                    selHHIdx = Integer.parseInt(tmp[0]);
                    selMMIdx = Integer.parseInt(tmp[1]);
                    parsed = true;
                } catch (NumberFormatException e) {
                }
            }
            if(!parsed) {
                Calendar cal = Calendar.getInstance();
                selHHIdx = cal.get(Calendar.HOUR_OF_DAY);
                selMMIdx = cal.get(Calendar.MINUTE);
            }
        }

        View rootView = inflater.inflate(R.layout.picker_time, container);
        TextView txtTitle = (TextView)rootView.findViewById(R.id.txtTitle);
        txtComplete = (TextView)rootView.findViewById(R.id.txtComplete);
        npHH =  (NumberPicker)rootView.findViewById(R.id.npHH);
        npMM =  (NumberPicker)rootView.findViewById(R.id.npMM);


        // Pads each displayed value to two digits, so 7 shows as 07.
        npHH.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                String tmpStr =String.format("%02d", value);
                return tmpStr;
            }
        });

        npMM.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                String tmpStr = String.format("%02d", value);
                return tmpStr;
            }
        });

        setPcker();

        txtTitle.setText(title);

        setEvents();

        return rootView;
    }

    private void setEvents(){

        txtComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String time = "";
                if(callback != null){
                    // Builds the result from the pickers' current values, so hour 7 and minute 5
                    // give "07:05". Without a callback the dialog just closes.
                    time = String.format("%02d", npHH.getValue()) + ":" + String.format("%02d", npMM.getValue());
                    callback.onSubmit(time);
                }
                dismiss();
            }
        });
    }

    private void setPcker(){

        setNumberPickerTextColor(npHH, getResources().getColor(R.color.colorText));
        setNumberPickerTextColor(npMM, getResources().getColor(R.color.colorText));
        setDividerColor(npHH, getResources().getColor(R.color.colorPrimary));
        setDividerColor(npMM, getResources().getColor(R.color.colorPrimary));

        // Wheel wrapping is turned off, so hours stop at 0 and 23 and minutes at 0 and 59 instead
        // of cycling round.
        npHH.setMaxValue(23);
        npHH.setMinValue(0);
        npHH.setValue(selHHIdx);
        npHH.setWrapSelectorWheel(false);
        // Blocks focus on the inner text field, so values change only by scrolling and cannot be
        // typed.
        npHH.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        npHH.setOnValueChangedListener(onValueChangeListener);

        npMM.setMaxValue(59);
        npMM.setMinValue(0);
        npMM.setValue(selMMIdx);
        npMM.setWrapSelectorWheel(false);
        npMM.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        npMM.setOnValueChangedListener(onValueChangeListener);
    }
    // 改變 number picker 的文字顏色與大小
    public boolean setNumberPickerTextColor(NumberPicker numberPicker, int color)
    {
        // Styles both the EditText child that shows the selected value and the wheel paint that
        // draws the other rows, so all visible numbers share one colour and size. Only the first
        // EditText child is handled. The method returns true once styling succeeds and false when
        // there is no EditText child or the private mSelectorWheelPaint field cannot be read from
        // the picker's runtime class.
        final int count = numberPicker.getChildCount();
        for(int i = 0; i < count; i++){
            View child = numberPicker.getChildAt(i);
            if( child instanceof EditText){
                try{
                    Field selectorWheelPaintField = numberPicker.getClass()
                            .getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    EditText editText = (EditText)child;
                    // TextView.setTextSize(float) takes scaled pixels, while Paint.setTextSize
                    // below takes raw pixels, which is why the wheel uses getDimensionPixelSize.
                    editText.setTextSize(16f);
                    editText.setTextColor(color);
                    ((Paint)selectorWheelPaintField.get(numberPicker)).setTextSize(getResources().
                            getDimensionPixelSize(R.dimen.text_picker_size));
                    ((Paint)selectorWheelPaintField.get(numberPicker)).setColor(color);
                    // Redraws the picker so the changed paint is used at once.
                    numberPicker.invalidate();
                    return true;
                }
                catch(NoSuchFieldException e){
                }
                catch(IllegalAccessException e){
                }
                catch(IllegalArgumentException e){
                }
            }
        }
        return false;
    }


    private void setDividerColor(NumberPicker picker, int color) {
        // Replaces the private mSelectionDivider drawable with a solid ColorDrawable. The loop
        // stops at the first match, and if no such field exists the picker keeps its own divider.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    ColorDrawable colorDrawable = new ColorDrawable(color);
                    pf.set(picker, colorDrawable);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * The body is empty: the chosen time is read from the pickers only when Complete is tapped.
     */
    NumberPicker.OnValueChangeListener onValueChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        }
    };

    public interface Callback {
        abstract void onSubmit(String data);
    }
}
