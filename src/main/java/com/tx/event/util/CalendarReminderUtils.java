/*
 * Writes reminders into the system calendar through the calendar content provider.
 * addCalendarEvent takes the first calendar the provider returns and creates a local account named
 * ACCOUNT_NAME when there is none. It then inserts an event and an alert reminder tied to the new
 * event's id. The key goes into the event description, and deleteCalendarEvent later removes
 * events by matching that same string.
 */
package com.tx.event.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import java.util.TimeZone;

/**
 * 系统日历提醒：事件以 description 作为 key
 */
public class CalendarReminderUtils {
    private static final String ACCOUNT_NAME = "event";

    /** 取第一个日历账户的 id，没有时返回 -1 */
    private static long checkCalendarAccount(Context context) {
        // A null projection returns every column of every calendar, but only the first row is
        // read, so on a device with several calendars the event lands in whichever comes first,
        // not necessarily the local one created below.
        Cursor cursor = context.getContentResolver().query(Calendars.CONTENT_URI, null, null, null, null);
        if (cursor == null) {
            return -1;
        }
        try {
            return cursor.moveToFirst() ? cursor.getLong(cursor.getColumnIndex(Calendars._ID)) : -1;
        } finally {
            cursor.close();
        }
    }

    /** 添加本地日历账户，失败返回 null */
    private static Uri addCalendarAccount(Context context) {
        ContentValues values = new ContentValues();
        values.put(Calendars.NAME, ACCOUNT_NAME);
        values.put(Calendars.ACCOUNT_NAME, ACCOUNT_NAME);
        values.put(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(Calendars.CALENDAR_DISPLAY_NAME, ACCOUNT_NAME);
        values.put(Calendars.VISIBLE, 1);
        values.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
        values.put(Calendars.SYNC_EVENTS, 1);
        values.put(Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        values.put(Calendars.OWNER_ACCOUNT, ACCOUNT_NAME);
        // Inserting into Calendars is allowed only for a sync adapter, so the URI marks the caller
        // as one and names the local account.
        Uri uri = Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
                .appendQueryParameter(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        return context.getContentResolver().insert(uri, values);
    }

    /**
     * 添加日历事件和提醒
     *
     * @param key          事件描述，删除时按它查找
     * @param millis       提醒时间
     * @param previousDays 提前几天提醒
     */
    public static void addCalendarEvent(Context context, String title, String key, long millis, int previousDays) {
        long calId = checkCalendarAccount(context);
        // 没有日历账户时先添加，再重新查询
        if (calId < 0 && addCalendarAccount(context) != null) {
            calId = checkCalendarAccount(context);
        }
        if (calId < 0) {
            return;
        }
        ContentValues event = new ContentValues();
        event.put(Events.TITLE, title);
        event.put(Events.DESCRIPTION, key);
        event.put(Events.CALENDAR_ID, calId);
        event.put(Events.DTSTART, millis);
        // Each event lasts ten minutes: DTEND is millis plus 600,000 ms.
        event.put(Events.DTEND, millis + 10 * 60 * 1000L);
        event.put(Events.HAS_ALARM, 1);
        event.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        // The reminder row needs the new event's id, parsed from the returned URI, so a failed
        // insert stops here with no reminder.
        Uri newEvent = context.getContentResolver().insert(Events.CONTENT_URI, event);
        if (newEvent == null) {
            return;
        }
        ContentValues reminder = new ContentValues();
        reminder.put(Reminders.EVENT_ID, ContentUris.parseId(newEvent));
        // MINUTES counts minutes before DTSTART: previousDays 2 gives 2 × 24 × 60 = 2880, and 0
        // alerts at the start time itself.
        reminder.put(Reminders.MINUTES, previousDays * 24 * 60);
        reminder.put(Reminders.METHOD, Reminders.METHOD_ALERT);
        context.getContentResolver().insert(Reminders.CONTENT_URI, reminder);
    }

    /** 删除描述为 key 的日历事件 */
    public static void deleteCalendarEvent(Context context, String key) {
        // Matches the exact description across all calendars, so every event sharing the key is
        // removed, not just the latest one.
        context.getContentResolver().delete(Events.CONTENT_URI, Events.DESCRIPTION + " = ?", new String[]{key});
    }
}
