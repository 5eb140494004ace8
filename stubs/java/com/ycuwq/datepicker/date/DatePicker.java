// Stand-in for the date picker of the ycuwq DatePicker library (com.ycuwq.datepicker), which is not
// served for the support library: three NumberPicker wheels, year, month (1-12) and day, the day
// wheel following the month's length.
package com.ycuwq.datepicker.date;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

public class DatePicker extends LinearLayout {
    private final NumberPicker year, month, day;
    private OnDateSelectedListener onDateSelectedListener;

    public interface OnDateSelectedListener {
        void onDateSelected(int year, int month, int day);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        year = wheel(1900, 2100);
        month = wheel(1, 12);
        day = wheel(1, 31);
        Calendar now = Calendar.getInstance();
        setValues(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
    }

    private NumberPicker wheel(int min, int max) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                setValues(year.getValue(), month.getValue(), day.getValue());
                selected();
            }
        });
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private void setValues(int y, int m, int d) {
        year.setValue(y);
        month.setValue(m);
        Calendar cal = Calendar.getInstance();
        cal.set(year.getValue(), month.getValue() - 1, 1);
        day.setMaxValue(cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        // A wheel that wraps would wrap a value past its end too: a day past the month's end is its last.
        day.setValue(Math.min(d, day.getMaxValue()));
    }

    private void selected() {
        if (onDateSelectedListener != null) {
            onDateSelectedListener.onDateSelected(getYear(), getMonth(), getDay());
        }
    }

    /** Month from 1. */
    public void setDate(int year, int month, int day) {
        setValues(year, month, day);
        selected();
    }

    public int getYear() {
        return year.getValue();
    }

    public int getMonth() {
        return month.getValue();
    }

    public int getDay() {
        return day.getValue();
    }

    /** As 2026年12月17日. */
    public String getDate() {
        return String.format(Locale.CHINA, "%d年%02d月%02d日", getYear(), getMonth(), getDay());
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        onDateSelectedListener = listener;
    }
}
