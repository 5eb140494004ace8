// Stand-in for the count-and-unit picker of the ycuwq DatePicker library (com.ycuwq.datepicker), which
// is not served for the support library: two NumberPicker wheels, a count from 0 and a unit
// 分钟/小时/天/周/月/年 by index 0-5. getHour() gives the count and getMinute() the unit index.
package com.ycuwq.datepicker.cycle;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public class TimeAndCompanyPicker extends LinearLayout {
    private final NumberPicker count, unit;
    private OnTimeSelectedListener onTimeSelectedListener;

    public interface OnTimeSelectedListener {
        void onTimeSelected(int time, int company);
    }

    public TimeAndCompanyPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        count = wheel(99);
        unit = wheel(5);
        unit.setDisplayedValues(new String[]{"分钟", "小时", "天", "周", "月", "年"});
    }

    private NumberPicker wheel(int max) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selected();
            }
        });
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private void selected() {
        if (onTimeSelectedListener != null) {
            onTimeSelectedListener.onTimeSelected(getHour(), getMinute());
        }
    }

    /** A count and a unit index 0-5. */
    public void setTime(int time, int company) {
        count.setValue(Math.min(time, count.getMaxValue()));
        unit.setValue(company);
        selected();
    }

    public int getHour() {
        return count.getValue();
    }

    public int getMinute() {
        return unit.getValue();
    }

    public void setOnTimeSelectedListener(OnTimeSelectedListener listener) {
        onTimeSelectedListener = listener;
    }
}
