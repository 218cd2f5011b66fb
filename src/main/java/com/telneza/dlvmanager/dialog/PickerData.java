/*
 * Bottom-anchored dialog fragment that shows a list of strings on a scroll wheel and returns the
 * chosen index through Callback. newInstance packs the title, items and starting index into the
 * arguments bundle, and onCreateView reads them back. onCreateView then inflates the layout, calls
 * setPcker to configure the wheel and calls setEvents to wire the buttons. The wheel's change
 * listener keeps selIdx current, and the complete button reports selIdx, which is still the
 * starting index if the wheel never moved. Two reflection helpers that restyle a NumberPicker's
 * private fields are also defined here.
 */
package com.telneza.dlvmanager.dialog;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.telneza.dlvmanager.R;
import com.telneza.dlvmanager.utils.Utils;
import com.shawnlin.numberpicker.NumberPicker;

import java.lang.reflect.Field;

public class PickerData extends DialogFragment {
    String TAG = getClass().getName();
    String title;
    Callback callback;
    TextView txtComplete, txtCancel;
    NumberPicker numberPicker;
    int selIdx;
    String[] dataList;

    public interface Callback {
        void onCompleteClick(int sel);
    }

    /**
     * The values go into the arguments bundle, which the fragment framework keeps across
     * recreation. The callback does not, so it has to be set again through setOnCallBack.
     */
    public static PickerData newInstance(String title, String[] dataList, int selIdx) {
        PickerData newFragment = new PickerData();
        Log.d("PickerData ", "newInstance: " + new Gson().toJson(dataList));

        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putStringArray("dataList", dataList);
        bundle.putInt("selIdx", selIdx);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    public void setOnCallBack(Callback callback) {
        this.callback = callback;
    }

    /**
     * Once the dialog window exists, this anchors it to the bottom at full width, makes it
     * transparent and applies the animation style.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("title");
            dataList = args.getStringArray("dataList");
            // A missing selIdx key falls back to index 0.
            selIdx = args.getInt("selIdx", 0);
        }
        Log.d(TAG, "onCreateView: " + new Gson().toJson(dataList));
        View rootView = inflater.inflate(R.layout.picker_data, container);
        TextView txtTitle = rootView.findViewById(R.id.txtTitle);
        txtComplete = rootView.findViewById(R.id.txtComplete);
        txtCancel = rootView.findViewById(R.id.txtCancel);
        numberPicker = rootView.findViewById(R.id.numberPicker);
        // Zero-pads numeric values to two digits, so 5 becomes "05".
        numberPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format("%02d", value);
            }
        });

        txtTitle.setText(title);
        setPcker();
        setEvents();

        return rootView;
    }

    private void setEvents() {
        txtComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the index last recorded by the change listener, not a value read from
                // the picker at tap time.
                if (callback != null) callback.onCompleteClick(selIdx);
                dismiss();
            }
        });
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void setPcker() {
        Log.d(TAG, "setPcker: dataList.length : " + dataList.length);
        // An empty list gets a single-slot range 0..0, with no listener and no displayed values,
        // so completing still reports the starting selIdx.
        if (dataList.length == 0) {
            numberPicker.setMaxValue(0);
            numberPicker.setMinValue(0);
            numberPicker.setWrapSelectorWheel(false);
            numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            numberPicker.setOnValueChangedListener(null);
            return;
        }

        numberPicker.setDividerColor(getResources().getColor(R.color.colorPrimary));

        numberPicker.setTextSize(50f);
        numberPicker.setSelectedTextSize(50f);

        // The range holds indices, not values: three items give 0..2. It is set before
        // setDisplayedValues so the array length matches max − min + 1.
        numberPicker.setMaxValue(dataList.length - 1);
        numberPicker.setMinValue(0);
        numberPicker.setWrapSelectorWheel(false);
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                selIdx = newVal;
            }
        });

        numberPicker.setDisplayedValues(dataList);
        // Applied after the displayed strings, this positions the wheel on the starting item;
        // selIdx is expected to lie within 0..length − 1.
        numberPicker.setValue(selIdx);
    }

    /**
     * Finds the first EditText child of the picker and sets its text to 7dp and the given color.
     * Using reflection on the private mSelectorWheelPaint field of the picker's runtime class, it
     * also sets the wheel paint to 18dp and the same color. It returns true after the first
     * success. A reflection failure is swallowed and the loop moves on, so false means there was
     * no EditText child or every attempt failed.
     */
    public boolean setNumberPickerTextColor(NumberPicker numberPicker, int color) {
        int count = numberPicker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = numberPicker.getChildAt(i);
            if (child instanceof EditText) {
                try {
                    Field selectorWheelPaintField = numberPicker.getClass().getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);

                    ((EditText) child).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
                    ((EditText) child).setTextColor(color);

                    ((Paint) selectorWheelPaintField.get(numberPicker)).setTextSize(Utils.convertDpToPixel(getContext(), 18));
                    ((Paint) selectorWheelPaintField.get(numberPicker)).setColor(color);

                    numberPicker.invalidate();
                    return true;
                } catch (NoSuchFieldException e) {
                } catch (IllegalAccessException e) {
                } catch (IllegalArgumentException e) {
                }
            }
        }
        return false;
    }

    /**
     * Scans NumberPicker's declared fields for mSelectionDivider and replaces it with a solid
     * ColorDrawable of the given color. If the field is absent, nothing changes. The loop stops
     * after the first match whether or not the assignment succeeded.
     */
    private void setDividerColor(NumberPicker picker, int color) {

        java.lang.reflect.Field[] pickerFields = NumberPicker.class.getDeclaredFields();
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


}
