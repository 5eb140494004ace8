/*
 * Drives the add-event screen through EventBase helpers: it fills fields, picks a time, sets the
 * repeat, advance and alert options through their dialogs, taps save, then reads back what the
 * save produced. One save leads to a row in the local table, an event on the test server under the
 * device id, an alarm in the shadow AlarmManager, an insert into the calendar provider, a Refresh
 * entry in posted and a result code that closes the screen. Further tests cover the label dialog,
 * the alert-channel dialog with its phone and e-mail checks, custom repeat and advance values
 * counted in minutes, lunar dates, and refused saves that write nothing.
 */
package com.tx.event;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.tx.event.activity.AddtasksActivity;
import com.tx.event.adapter.LabelAdapter;
import com.tx.event.util.LunarCalender;
import com.tx.event.util.MyDataBase;
import com.tx.event.util.SharedUtil;
import com.ycuwq.datepicker.cycle.TimeAndCompanyPicker;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding an event, its labels and its alert channels, and the rules they rest on. */
public class AddEventTest extends EventBase {

    private AddtasksActivity add() throws Exception {
        return launch(AddtasksActivity.class, new Intent(app, AddtasksActivity.class));
    }

    private void save(AddtasksActivity screen) throws Exception {
        // The suer view is the save button; the checks after it read the save's side effects, not
        // the screen.
        screen.findViewById(R.id.suer).performClick();
    }

    @Test
    public void addEventSavesRowServerAlarmCalendarAndRefresh() throws Exception {
        AddtasksActivity screen = add();
        ((EditText) screen.findViewById(R.id.text1)).setText("体检");
        // The event is two days ahead at 10:00; preset picks rb2 on the repeat row rl3 and rb3 on
        // the advance row rl4, which the row below stores as a 1440-minute cycle and a 10-minute
        // advance.
        Calendar when = at(2, 10, 0);
        pickTime(screen, when, false);
        preset(screen, R.id.rl3, R.id.rb2);
        preset(screen, R.id.rl4, R.id.rb3);
        ((EditText) screen.findViewById(R.id.text8)).setText("空腹");
        save(screen);

        ContentValues row = rows().get(0);
        assertEquals("体检", row.getAsString("title"));
        assertEquals("空腹", row.getAsString("explains"));
        // monday holds the month counted from 1, hence the + 1 on Calendar's 0-based MONTH.
        assertEquals(when.get(Calendar.MONTH) + 1, (int) row.getAsInteger("monday"));
        assertEquals(when.get(Calendar.DAY_OF_MONTH), (int) row.getAsInteger("day"));
        assertEquals(10, (int) row.getAsInteger("HH"));
        assertEquals(1440, (int) row.getAsInteger("cycle"));
        assertEquals(10, (int) row.getAsInteger("advancetime"));
        assertEquals(openid, row.getAsString("equipmentID"));
        final String eventId = row.getAsString("envetid");
        // The server copy may arrive later, so the test waits until the event id from the local
        // row is listed under the device id.
        assertTrue(settle(() -> server.eventIds(openid).contains(eventId)));

        // The reminder fires advancetime minutes early: 10:00 minus 10 gives 09:50 two days on.
        // Trigger times are compared at whole-second precision.
        Calendar reminder = at(2, 9, 50);
        ScheduledAlarm alarm = alarms().get(0);
        assertEquals(reminder.getTimeInMillis(), alarm.getTriggerAtMs() / 1000 * 1000);
        // A daily cycle becomes a repeating alarm every 24 × 3600 × 1000 = 86,400,000 ms.
        assertEquals(24 * 3600 * 1000L, alarm.getIntervalMs());
        // The alarm's request code is the numeric form of key(reminder), and the calendar entry
        // carries the same key as its description.
        assertEquals(Integer.parseInt(key(reminder)), shadowOf(alarm.operation).getRequestCode());
        assertEquals("体检", shadowOf(alarm.operation).getSavedIntent().getStringExtra("text"));
        ContentValues entry = calendarEntry();
        assertEquals(key(reminder), entry.getAsString(CalendarContract.Events.DESCRIPTION));
        assertEquals(reminder.getTimeInMillis(), entry.getAsLong(CalendarContract.Events.DTSTART) / 1000 * 1000);
        // A save posts exactly one Refresh, sets result code 2 and finishes the screen.
        assertEquals(Collections.singletonList("Refresh"), posted);
        assertEquals(2, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void labelsPickAddRefuseDuplicateAndDeleteInDeleteMode() throws Exception {
        AddtasksActivity screen = add();
        Dialog d = open(screen, R.id.rl6);
        RecyclerView list = (RecyclerView) d.findViewById(R.id.rcview6);
        LabelAdapter adapter = (LabelAdapter) list.getAdapter();
        EditText input = (EditText) d.findViewById(R.id.edittextex6);
        input.setText("工作");
        // Adding the same label twice gives the duplicate toast and no second row, so the table
        // holds its three starting labels plus one, ordered by _id.
        click(d, R.id.text6add);
        input.setText("工作");
        click(d, R.id.text6add);
        assertEquals("重复添加", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("生日", "生活", "对象", "工作"), labels());
        assertEquals(4, adapter.getItemCount());

        // A long press on any label turns on deleteMode for the whole adapter, and the delete mark
        // appears on other rows too; in this mode a tap deletes the tapped label, position 3,
        // instead of picking it.
        item(list, 0).performLongClick();
        assertTrue(adapter.deleteMode);
        assertEquals(View.VISIBLE, item(list, 1).findViewById(R.id.delete).getVisibility());
        item(list, 3).performClick();
        assertEquals(Arrays.asList("生日", "生活", "对象"), labels());
        assertEquals(3, adapter.getItemCount());
        // cancel6 only leaves delete mode; the dialog stays open.
        click(d, R.id.cancel6);
        assertFalse(adapter.deleteMode);
        assertTrue(d.isShowing());

        // Back in pick mode, tapping position 1 and confirming puts that label in text6 and later
        // in the saved row's label column.
        item(list, 1).performClick();
        click(d, R.id.sure6);
        assertEquals("生活", text(screen, R.id.text6));
        pickTime(screen, at(1, 9, 0), false);
        save(screen);
        assertEquals("生活", rows().get(0).getAsString("label"));
    }

    private static View item(RecyclerView list, int position) {
        // Runs pending main-looper work first so adapter changes are applied, then lays the list
        // out at 1000 by 1000 px so a holder exists for the position.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private List<String> labels() {
        List<String> labels = new ArrayList<>();
        // Sorting on _id returns the labels in insertion order.
        Cursor c = new MyDataBase(app).getReadableDatabase().query("clocklable", new String[]{"label"}, null, null, null, null, "_id");
        while (c.moveToNext()) {
            labels.add(c.getString(0));
        }
        c.close();
        return labels;
    }

    @Test
    public void channelsDialogChecksPhoneAndEmailAndKeepsOneChannel() throws Exception {
        AddtasksActivity screen = add();
        Dialog d = open(screen, R.id.rl5);
        CheckBox clock = (CheckBox) d.findViewById(R.id.checkbox1), voice = (CheckBox) d.findViewById(R.id.checkbox4);
        CheckBox sms = (CheckBox) d.findViewById(R.id.checkbox5), mail = (CheckBox) d.findViewById(R.id.checkbox6);
        EditText phone = (EditText) d.findViewById(R.id.editcheckbox5), email = (EditText) d.findViewById(R.id.editcheckbox6);
        // The clock channel starts checked.
        assertTrue(clock.isChecked());
        voice.performClick();
        assertEquals("请输入11位电话号码", ShadowToast.getTextOfLatestToast());
        assertFalse(voice.isChecked());
        email.setText("li@example");
        mail.performClick();
        assertEquals("请输入您的邮箱", ShadowToast.getTextOfLatestToast());
        assertFalse(mail.isChecked());

        // Typing a valid number checks voice without a tap, and a later valid address checks mail
        // in the same way.
        phone.setText("13800138000");
        assertTrue(voice.isChecked());
        clock.performClick();
        assertFalse(clock.isChecked());
        // A 10-digit number unchecks voice; with clock already off no channel would be left, so
        // clock is checked again and the one-channel toast is shown.
        phone.setText("1380013800");
        assertFalse(voice.isChecked());
        assertEquals("必须选择一个提醒方式", ShadowToast.getTextOfLatestToast());
        assertTrue(clock.isChecked());

        phone.setText("13800138000");
        sms.performClick();
        email.setText("li@example.com");
        assertTrue(mail.isChecked());
        // With voice, SMS and mail on, clock may be turned off; the summary lists the three
        // channels, each after a space.
        clock.performClick();
        click(d, R.id.sure5);
        assertEquals(" 语音 短信 邮箱", text(screen, R.id.text5));
        pickTime(screen, at(1, 9, 0), false);
        save(screen);
        ContentValues row = rows().get(0);
        // The saved flags are 2 for the unchecked clock and 1 for each checked channel; with clock
        // off no AlarmManager alarm is set, but the calendar entry is still written.
        assertEquals(Arrays.asList(2, 1, 1, 1), Arrays.asList(row.getAsInteger("clockAlerts"),
                row.getAsInteger("voiceAlerts"), row.getAsInteger("SMSAlerts"), row.getAsInteger("emailAlerts")));
        assertEquals("13800138000", row.getAsString("phone"));
        assertEquals("li@example.com", row.getAsString("email"));
        assertTrue(alarms().isEmpty());
        assertNotNull(calendarEntry());
    }

    @Test
    public void customRepeatAndAdvanceCountInMinutesAndLunarPickerGivesTheSolarDay() throws Exception {
        AddtasksActivity screen = add();
        Calendar when = at(3, 20, 30);
        // true makes the lunar picker choose the date; the label shows LunarCalender's text for
        // the same solar date followed by the time.
        pickTime(screen, when, true);
        assertEquals(new LunarCalender(when.get(Calendar.YEAR), when.get(Calendar.MONTH) + 1,
                when.get(Calendar.DAY_OF_MONTH)).getChinese() + " 20:30", text(screen, R.id.text2));
        // custom(row, 2, 4) sets value 2 with unit index 4 on the repeat row, shown as 2 months;
        // unit index 1 on the advance row gives 2 hours.
        custom(screen, R.id.rl3, 2, 4);
        assertEquals("2个月", text(screen, R.id.text3));
        custom(screen, R.id.rl4, 2, 1);
        assertEquals("2小时", text(screen, R.id.text4));
        // A picker moved in a custom dialog that is then closed without confirming changes nothing.
        for (int row : new int[]{R.id.rl3, R.id.rl4}) {
            preset(screen, row, R.id.rb6);
            Dialog d = ShadowDialog.getLatestDialog();
            ((TimeAndCompanyPicker) d.findViewById(row == R.id.rl3 ? R.id.timeandCompanypicker1 : R.id.timeandCompanypicker)).setTime(5, 2);
            d.dismiss();
        }
        save(screen);

        ContentValues row = rows().get(0);
        assertEquals("lunar", row.getAsString("calendar"));
        // A lunar pick still stores the solar day of the month.
        assertEquals(when.get(Calendar.DAY_OF_MONTH), (int) row.getAsInteger("day"));
        // A month counts as 30 days: 2 months = 60 × 24 × 30 × 2 = 86,400 minutes of cycle, and 2
        // hours = 120 minutes of advance.
        assertEquals(60 * 24 * 30 * 2, (int) row.getAsInteger("cycle"));
        assertEquals("月", row.getAsString("repetitionUnit"));
        assertEquals(120, (int) row.getAsInteger("advancetime"));
        assertEquals("小时", row.getAsString("advanceUnit"));
        ScheduledAlarm alarm = alarms().get(0);
        // The interval is the cycle in milliseconds, 86,400 × 60,000 = 5,184,000,000, which
        // exceeds int range, so the expected value starts as a long.
        assertEquals(60L * 24 * 30 * 2 * 60 * 1000, alarm.getIntervalMs());
        // The trigger is the event time minus the 2-hour advance.
        assertEquals(when.getTimeInMillis() - 2 * 3600 * 1000L, alarm.getTriggerAtMs() / 1000 * 1000);
    }

    @Test
    public void saveRefusesNoNetworkPastTimeAndPastAdvance() throws Exception {
        AddtasksActivity screen = add();
        pickTime(screen, at(2, 10, 0), false);
        // With the NetWork flag false, the save stops at the network-failure toast.
        SharedUtil.putBoolean("NetWork", false);
        save(screen);
        assertEquals("网络故障，事件添加失败", ShadowToast.getTextOfLatestToast());
        SharedUtil.putBoolean("NetWork", true);
        // A time one day in the past is refused as expired.
        pickTime(screen, at(-1, 10, 0), false);
        save(screen);
        assertEquals("设置时间过期", ShadowToast.getTextOfLatestToast());

        // An event 3 minutes away combined with an advance that reaches before now: choosing the
        // advance already warns but keeps its dialog open, and the save then gives the
        // advance-expired toast.
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, 3);
        pickTime(screen, soon, false);
        Dialog advance = preset(screen, R.id.rl4, R.id.rb2);
        assertEquals("设置时间过期", ShadowToast.getTextOfLatestToast());
        assertTrue(advance.isShowing());
        save(screen);
        assertEquals("提前提醒时间过期", ShadowToast.getTextOfLatestToast());
        // None of the refused saves wrote a row or an alarm, and the screen stays open.
        assertTrue(rows().isEmpty());
        assertTrue(alarms().isEmpty());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void blankTitleIsSavedUnnamedWithAOneShotAlarm() throws Exception {
        AddtasksActivity screen = add();
        ((EditText) screen.findViewById(R.id.text1)).setText("  ");
        Calendar when = at(1, 8, 15);
        pickTime(screen, when, false);
        save(screen);
        ContentValues row = rows().get(0);
        assertEquals("未命名", row.getAsString("title"));
        assertEquals("无", row.getAsString("explains"));
        ScheduledAlarm alarm = alarms().get(0);
        assertEquals(0, alarm.getIntervalMs());
        assertEquals(when.getTimeInMillis(), alarm.getTriggerAtMs() / 1000 * 1000);
    }

    /**
     * Returns the values of the first insert that the shadow resolver recorded for the calendar
     * events URI, or null when there was none.
     */
    private ContentValues calendarEntry() {
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
        for (ShadowContentResolver.InsertStatement insert : inserts) {
            if (insert.getUri().equals(CalendarContract.Events.CONTENT_URI)) {
                return insert.getContentValues();
            }
        }
        return null;
    }
}
