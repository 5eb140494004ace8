/*
 * Converts a Gregorian date to the lunar calendar once, in the constructor, through the lunar
 * library; getChinese formats the stored lunar month and day.
 */
package com.tx.event.util;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

/**
 * 公历转农历
 */
public class LunarCalender {
    private final Lunar lunar;

    /** month 从 1 开始 */
    public LunarCalender(int year, int month, int day) {
        lunar = Solar.fromYmd(year, month, day).getLunar();
    }

    /** 农历月日，如 冬月初九 */
    public String getChinese() {
        return lunar.getMonthInChinese() + "月" + lunar.getDayInChinese();
    }
}
