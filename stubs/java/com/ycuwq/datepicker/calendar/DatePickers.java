// Stand-in for the lunar date picker of the ycuwq DatePicker library (com.ycuwq.datepicker), which is
// not served for the support library: three NumberPicker wheels showing the lunar year, month (leap
// months included) and day. getYear/getMonth/getDay and getDate() give the picked lunar date,
// getYears/getMonths/getDays the solar date it falls on; setDate takes a solar date and the listener
// reports the solar date. The calendar work is handed on to cn.6tail:lunar.
package com.ycuwq.datepicker.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.LunarMonth;
import com.nlf.calendar.LunarYear;
import com.nlf.calendar.Solar;

import java.util.Calendar;
import java.util.List;

public class DatePickers extends LinearLayout {
    private final NumberPicker year, month, day;
    private List<LunarMonth> months;
    private OnDateSelectedListener onDateSelectedListener;

    public interface OnDateSelectedListener {
        void onDateSelected(int year, int month, int day);
    }

    public DatePickers(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        year = wheel();
        year.setMinValue(1901);
        year.setMaxValue(2099);
        month = wheel();
        day = wheel();
        Calendar now = Calendar.getInstance();
        Lunar lunar = Solar.fromYmd(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)).getLunar();
        setValues(lunar.getYear(), lunar.getMonth(), lunar.getDay());
    }

    private NumberPicker wheel() {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                setValues(year.getValue(), months.get(month.getValue()).getMonth(), day.getValue());
                selected();
            }
        });
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /**
     * Lunar year, month (negative for a leap month, as cn.6tail:lunar has it) and day. A leap month
     * that the year lacks falls back to the plain month of that number, a day past the month's end to
     * its last day.
     */
    private void setValues(int y, int m, int d) {
        // A wheel that wraps would wrap a value past its end too, so values are kept in range here.
        year.setValue(Math.max(year.getMinValue(), Math.min(y, year.getMaxValue())));
        months = LunarYear.fromYear(year.getValue()).getMonthsInYear();
        int index = -1;
        String[] names = new String[months.size()];
        for (int i = 0; i < names.length; i++) {
            int value = months.get(i).getMonth();
            names[i] = Lunar.fromYmd(year.getValue(), value, 1).getMonthInChinese() + "月";
            if (value == m || value == Math.abs(m) && index < 0) {
                index = i;
            }
        }
        fill(month, 0, names);
        month.setValue(index);
        LunarMonth picked = months.get(index);
        names = new String[picked.getDayCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = Lunar.fromYmd(year.getValue(), picked.getMonth(), i + 1).getDayInChinese();
        }
        fill(day, 1, names);
        day.setValue(Math.min(d, names.length));
    }

    private void fill(NumberPicker picker, int min, String[] names) {
        picker.setDisplayedValues(null);
        picker.setMinValue(min);
        picker.setMaxValue(min + names.length - 1);
        picker.setDisplayedValues(names);
    }

    private Lunar lunar() {
        return Lunar.fromYmd(year.getValue(), months.get(month.getValue()).getMonth(), day.getValue());
    }

    private void selected() {
        if (onDateSelectedListener != null) {
            onDateSelectedListener.onDateSelected(getYears(), getMonths(), getDays());
        }
    }

    /** Takes a solar date, month from 1. */
    public void setDate(int year, int month, int day) {
        Lunar lunar = Solar.fromYmd(year, month, day).getLunar();
        setValues(lunar.getYear(), lunar.getMonth(), lunar.getDay());
        selected();
    }

    /** The lunar year. */
    public int getYear() {
        return year.getValue();
    }

    /** The lunar month, 1-12 (a leap month gives its number). */
    public int getMonth() {
        return Math.abs(months.get(month.getValue()).getMonth());
    }

    /** The lunar day. */
    public int getDay() {
        return day.getValue();
    }

    /** The lunar date as text, as 二〇二六年冬月初九. */
    public String getDate() {
        return lunar().toString();
    }

    /** The solar year of the picked date. */
    public int getYears() {
        return lunar().getSolar().getYear();
    }

    /** The solar month of the picked date, from 1. */
    public int getMonths() {
        return lunar().getSolar().getMonth();
    }

    /** The solar day of the picked date. */
    public int getDays() {
        return lunar().getSolar().getDay();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        onDateSelectedListener = listener;
    }
}
