/*
 * Classifies a moment by comparing it against successive boundaries: now, tomorrow's midnight,
 * next Monday's midnight and the first day of next month.
 */
package com.tx.event.util;

import java.util.Calendar;

public class Times {

    /** 时间是否已过 */
    public static boolean isObsolete(long millis) {
        return millis < System.currentTimeMillis();
    }

    /**
     * 时间状态：0 过期，1 今日，2 本周（周一到周日），3 本月，4 未来
     */
    public static int istimestate(long millis) {
        if (isObsolete(millis)) {
            return 0;
        }
        Calendar end = Calendar.getInstance();
        end.set(Calendar.HOUR_OF_DAY, 0);
        end.set(Calendar.MINUTE, 0);
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);
        // 今天结束
        end.add(Calendar.DAY_OF_MONTH, 1);
        if (millis < end.getTimeInMillis()) {
            return 1;
        }
        // 本周日结束（下周一 0 点）
        Calendar week = (Calendar) end.clone();
        while (week.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            week.add(Calendar.DAY_OF_MONTH, 1);
        }
        if (millis < week.getTimeInMillis()) {
            return 2;
        }
        // 本月结束（下月 1 日 0 点）
        end.add(Calendar.DAY_OF_MONTH, -1);
        end.set(Calendar.DAY_OF_MONTH, 1);
        end.add(Calendar.MONTH, 1);
        if (millis < end.getTimeInMillis()) {
            return 3;
        }
        return 4;
    }
}
