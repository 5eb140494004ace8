/*
 * Gives Chinese weekday names for a date, either from a Calendar or from year, month and day
 * strings.
 */
package com.tx.event.util;

import java.util.Calendar;

public class Lunar {
    private static final String[] WEEKS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /** 星期几 */
    public static String getWeek(Calendar calendar) {
        return WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * 基姆拉尔森公式，调用处传入的是日期加一，所以结果 0 对应星期日
     */
    public static String getLunarweek(String years, String months, String days) {
        int y = Integer.parseInt(years);
        int m = Integer.parseInt(months);
        int d = Integer.parseInt(days);
        // 一月、二月看作上一年的十三月、十四月
        if (m < 3) {
            m += 12;
            y--;
        }
        // Example with the caller's day plus one, 2024-01-01 passed as 2024, 1, 2: m becomes 13
        // and y 2023, the sum is 2549, and 2549 % 7 = 1 gives 星期一.
        int w = (d + 2 * m + 3 * (m + 1) / 5 + y + y / 4 - y / 100 + y / 400) % 7;
        return WEEKS[w];
    }
}
