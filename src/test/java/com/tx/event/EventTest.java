/*
 * Takes an event through the view, edit and delete paths. Each test first adds a daily event
 * through the add screen. It then opens LookActivity with that row rebuilt as the extra the main
 * list passes. The checks read back the local clocktable, the server's event ids for this device,
 * Robolectric's scheduled alarms, the calendar deletes recorded by the shadow content resolver,
 * and the app's print log.
 */
package com.tx.event;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.CalendarContract;
import android.widget.EditText;

import com.tx.event.activity.AddtasksActivity;
import com.tx.event.activity.LookActivity;
import com.tx.event.util.LunarCalender;
import com.tx.event.util.MyDataBase;
import com.tx.event.util.SharedUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowContentResolver.DeleteStatement;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An event viewed, edited and deleted from LookActivity, started as the main list starts it. */
public class EventTest extends EventBase {

    private LookActivity look() throws Exception {
        // stored() must run after addEvent, so that a row exists; the activity reads it from the
        // clockevent extra.
        return launch(LookActivity.class, new Intent(app, LookActivity.class).putExtra("clockevent", stored()));
    }

    /** The calendar entries deleted, by key. */
    private List<String> calendarDeletes() {
        // The deletes the shadow resolver recorded, in call order.
        List<DeleteStatement> deletes = shadowOf(app.getContentResolver()).getDeleteStatements();
        String[] keys = new String[deletes.size()];
        for (int i = 0; i < keys.length; i++) {
            // Every delete must target the calendar Events table. The first selection argument is
            // taken as the entry's key, in the key() format.
            assertEquals(CalendarContract.Events.CONTENT_URI, deletes.get(i).getUri());
            keys[i] = deletes.get(i).getSelectionArgs()[0];
        }
        return Arrays.asList(keys);
    }

    @Test
    public void lookShowsTheEvent() throws Exception {
        Calendar when = at(2, 10, 0);
        addEvent("体检", when, 10, 0);
        LookActivity screen = look();
        assertEquals("体检", text(screen, R.id.eventname));
        // The time line shows the solar date and the 10:00 set by addEvent.
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日 10:00").format(when.getTime()), text(screen, R.id.time));
        // Adding one gives LunarCalender the 1-based month; its Chinese text is what the times
        // line must show.
        assertEquals(new LunarCalender(when.get(Calendar.YEAR), when.get(Calendar.MONTH) + 1,
                when.get(Calendar.DAY_OF_MONTH)).getChinese(), text(screen, R.id.times));
        assertEquals("10分钟", text(screen, R.id.advance));
        assertEquals("1天", text(screen, R.id.cycle));
        // addEvent sets no label or remarks, so both show 无.
        assertEquals("无", text(screen, R.id.looklabel));
        assertEquals("无", text(screen, R.id.remarks));
    }

    @Test
    public void editReplacesRowServerEventAlarmAndCalendarEntry() throws Exception {
        addEvent("体检", at(2, 10, 0), 10, 0);
        // Kept to check that editing keeps the same event id rather than making a new one.
        String eventId = rows().get(0).getAsString("envetid");
        // The event has SMS alerts on; the add screen's own setting has them off.
        ContentValues sms = new ContentValues();
        sms.put("SMSAlerts", 1);
        sms.put("phone", "13800138000");
        // There is no where clause, so every row is updated; here the table holds only this event.
        new MyDataBase(app).getWritableDatabase().update("clocktable", sms, null, null);
        SharedUtil.putBoolean("checkbox5", false);
        LookActivity look = look();
        // Edit finishes LookActivity and starts the add screen in edit mode for this event.
        look.findViewById(R.id.edit).performClick();
        assertTrue(look.isFinishing());
        // The intent LookActivity started is taken and launched, as the system would do.
        AddtasksActivity edit = launch(AddtasksActivity.class, shadowOf(look).getNextStartedActivity());
        assertEquals("编辑", text(edit, R.id.back_wifi_list));
        assertEquals("体检", text(edit, R.id.text1));
        assertEquals("1天", text(edit, R.id.text3));
        assertEquals("10分钟", text(edit, R.id.text4));
        // Confirming the channels dialog keeps the event's own channels.
        click(open(edit, R.id.rl5), R.id.sure5);

        ((EditText) edit.findViewById(R.id.text1)).setText("复查");
        Calendar when = at(3, 11, 0);
        pickTime(edit, when, false);
        // The log counts are taken before saving, so the wait below looks only for new lines.
        final int deleted = logged("------删除------->"), added = logged("-----添加-------->");
        edit.findViewById(R.id.suer).performClick();
        // the delete and the two-step add reach the server
        settle(() -> logged("------删除------->") > deleted && logged("-----添加-------->") > added);
        assertEquals(1, rows().size());
        ContentValues row = rows().get(0);
        assertEquals("复查", row.getAsString("title"));
        assertEquals(11, (int) row.getAsInteger("HH"));
        assertEquals(eventId, row.getAsString("envetid"));
        assertEquals(1, (int) row.getAsInteger("SMSAlerts"));
        // The server lists only the original id: the old event was removed and the edited one was
        // added again under the same id.
        assertEquals(Collections.singletonList(eventId), server.eventIds(openid));

        // The new time, 11:00 three days ahead, minus the 10-minute advance.
        Calendar reminder = at(3, 10, 50);
        List<ScheduledAlarm> alarms = alarms();
        assertEquals(1, alarms.size());
        // Dividing by 1000 and multiplying back drops the sub-second part of the trigger time; for
        // example, 1234567 ms becomes 1234000.
        assertEquals(reminder.getTimeInMillis(), alarms.get(0).getTriggerAtMs() / 1000 * 1000);
        // The request code of the alarm's PendingIntent is the reminder key read as an int.
        assertEquals(Integer.parseInt(key(reminder)), shadowOf(alarms.get(0).operation).getRequestCode());
        // The old entry's key: the first time, 10:00 two days ahead, minus 10 minutes.
        assertEquals(Collections.singletonList(key(at(2, 9, 50))), calendarDeletes());
    }

    @Test
    public void deleteAfterConfirmRemovesRowServerEventAlarmAndCalendarEntry() throws Exception {
        // A month's advance: its milliseconds pass the int range.
        Calendar when = at(40, 10, 0);
        // Count 1 with unit 4; the expected calendar key below is 30 days before the event.
        addEvent("年检", when, 1, 4);
        String eventId = rows().get(0).getAsString("envetid");
        assertEquals(1, alarms().size());
        // Drops the posts from adding, so only posts caused by the delete are checked.
        posted.clear();
        LookActivity screen = look();
        Dialog confirm = open(screen, R.id.delete);
        // With the NetWork flag off, the app refuses to delete and shows a toast; the row stays.
        SharedUtil.putBoolean("NetWork", false);
        click(confirm, R.id.sure);
        assertEquals("网络故障，事件删除失败", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows().size());

        SharedUtil.putBoolean("NetWork", true);
        // The same confirm dialog is clicked again; it still works after the refused attempt.
        click(confirm, R.id.sure);
        assertTrue(rows().isEmpty());
        assertTrue(settle(() -> !server.eventIds(openid).contains(eventId)));
        assertTrue(alarms().isEmpty());
        Calendar reminder = Calendar.getInstance();
        // 30 days in ms is 2,592,000,000, which is above Integer.MAX_VALUE (2,147,483,647). The
        // 1000L makes the product a long, so it does not wrap.
        reminder.setTimeInMillis(when.getTimeInMillis() - 30 * 24 * 3600 * 1000L);
        assertEquals(Collections.singletonList(key(reminder)), calendarDeletes());
        // The delete posts exactly one FirstEvent, with the message Refresh.
        assertEquals(Collections.singletonList("Refresh"), posted);
        assertTrue(screen.isFinishing());
    }

    /** How many server replies the app has logged under this mark. */
    private static int logged(String mark) {
        int n = 0;
        // Counts every line under the print tag whose message contains the mark, wherever the mark
        // appears in it.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("print")) {
            if (item.msg.contains(mark)) n++;
        }
        return n;
    }
}
