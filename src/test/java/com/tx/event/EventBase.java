/*
 * Extends the test base with what the event tests share. Before each test, it waits for the device
 * openid, joins the event bus to record FirstEvent messages, and gives the content resolver a
 * calendar cursor. Helpers tap rows of AddtasksActivity and fill the dialogs they open. Others
 * read back the local clocktable rows, the scheduled alarms and the calendar key of a reminder,
 * and rebuild the stored event as a Clockevent. addEvent() chains these steps: it launches the add
 * screen, sets the title, time, repeat and advance, saves, and waits until the server lists the
 * new event id.
 */
package com.tx.event;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.provider.CalendarContract;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.tx.event.activity.AddtasksActivity;
import com.tx.event.entity.Clockevent;
import com.tx.event.entity.FirstEvent;
import com.tx.event.util.MyDataBase;
import com.ycuwq.datepicker.calendar.DatePickers;
import com.ycuwq.datepicker.cycle.TimeAndCompanyPicker;
import com.ycuwq.datepicker.date.DatePicker;
import com.ycuwq.datepicker.time.HourAndMinutePicker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the event tests: the add screen's rows and dialogs driven as the user does. */
public abstract class EventBase extends AppTest {
    /**
     * The Robolectric application of the current test, set in ready().
     */
    protected Application app;
    /**
     * The device openid the app keeps; server lookups such as eventIds use it as the owner.
     */
    protected String openid;
    /**
     * The messages of every FirstEvent posted while this test is registered, in the order they
     * arrive; tests clear it to ignore earlier posts.
     */
    protected final List<String> posted = new ArrayList<>();

    @Before
    public void ready() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Waited for first, because addEvent and the server checks need the openid.
        openid = waitForOpenid();
        EventBus.getDefault().register(this);
        // A phone has a calendar account; Robolectric has no calendar provider to hold one.
        shadowOf(app.getContentResolver()).setCursor(CalendarContract.Calendars.CONTENT_URI, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                return 0;
            }

            @Override
            public long getLong(int column) {
                return 7;
            }

            @Override
            public void close() {
            }
        });
    }

    @After
    public void unregister() {
        // JUnit runs this before the @After methods of AppTest, so the test stops collecting posts
        // before its screens are destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(FirstEvent event) {
        posted.add(event.getMsg());
    }

    /** now + days at hour:minute, whole minute. */
    protected static Calendar at(int days, int hour, int minute) {
        // Example: at(2, 10, 0) is two days from now at 10:00:00.000. Adding to DAY_OF_MONTH rolls
        // into the next month or year when needed.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** Taps a row of the screen and returns the dialog it opens. */
    protected static Dialog open(Activity screen, int row) {
        screen.findViewById(row).performClick();
        // Returns the newest dialog shown in the test. If the click opened none, this is an older
        // dialog or null.
        return ShadowDialog.getLatestDialog();
    }

    protected static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The date and time dialog: the solar or the lunar picker, then the time. */
    protected static void pickTime(Activity screen, Calendar when, boolean lunar) {
        Dialog d = open(screen, R.id.rl2);
        // Calendar months count from 0, so one is added to give the pickers a 1-based month.
        int y = when.get(Calendar.YEAR), m = when.get(Calendar.MONTH) + 1, day = when.get(Calendar.DAY_OF_MONTH);
        // For a lunar date, the switch is turned on first, and the lunar picker gets the same
        // year, month and day numbers taken from the solar Calendar.
        if (lunar) {
            ((Switch) d.findViewById(R.id.calendar)).setChecked(true);
            ((DatePickers) d.findViewById(R.id.datePickers)).setDate(y, m, day);
        } else {
            ((DatePicker) d.findViewById(R.id.datePicker)).setDate(y, m, day);
        }
        ((HourAndMinutePicker) d.findViewById(R.id.hourAndMinutePicker)).setTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
        // The dialog is confirmed only after the date, hour and minute are all set.
        click(d, R.id.sure2);
    }

    /** Picks a radio preset in the repeat (rl3) or advance (rl4) dialog and confirms. */
    protected static Dialog preset(Activity screen, int row, int radio) {
        Dialog d = open(screen, row);
        ((RadioButton) d.findViewById(radio)).setChecked(true);
        // Any row other than rl3 is confirmed with sure4.
        click(d, row == R.id.rl3 ? R.id.sure3 : R.id.sure4);
        return d;
    }

    /** The custom dialog behind the repeat or advance preset 自定义: a count and a unit 0-5. */
    protected static void custom(Activity screen, int row, int count, int unit) {
        // Choosing rb6 and confirming opens a second dialog, which getLatestDialog then returns.
        preset(screen, row, R.id.rb6);
        Dialog d = ShadowDialog.getLatestDialog();
        boolean repeat = row == R.id.rl3;
        ((TimeAndCompanyPicker) d.findViewById(repeat ? R.id.timeandCompanypicker1 : R.id.timeandCompanypicker)).setTime(count, unit);
        // The custom repeat dialog has its own picker and confirm button; the custom advance
        // dialog reuses the sure4 id in the new dialog. EventTest expects count 10 with unit 0 to
        // read back as 10分钟, and count 1 with unit 4 to put the reminder 30 days before the event.
        click(d, repeat ? R.id.sure3s : R.id.sure4);
    }

    /** Adds a daily event through the add screen, with an advance of count units, until the server has it. */
    protected void addEvent(String title, Calendar when, int count, int unit) throws Exception {
        AddtasksActivity screen = launch(AddtasksActivity.class, new Intent(app, AddtasksActivity.class));
        ((EditText) screen.findViewById(R.id.text1)).setText(title);
        pickTime(screen, when, false);
        // rb2 is the repeat preset that EventTest reads back as 1天.
        preset(screen, R.id.rl3, R.id.rb2);
        custom(screen, R.id.rl4, count, unit);
        // The row must exist right after the click, because rows() is read without settling.
        // get(0) takes the first row, so the table is expected to hold only this event.
        screen.findViewById(R.id.suer).performClick();
        final String eventId = rows().get(0).getAsString("envetid");
        // Fails after 10 s if the server never lists the id under this device's openid.
        assertTrue(settle(() -> server.eventIds(openid).contains(eventId)));
    }

    protected List<ContentValues> rows() {
        List<ContentValues> rows = new ArrayList<>();
        // Reads all columns of every row; a new MyDataBase helper is built on each call.
        Cursor c = new MyDataBase(app).getReadableDatabase().query("clocktable", null, null, null, null, null, null);
        while (c.moveToNext()) {
            ContentValues v = new ContentValues();
            // Copies each column of the current row into the values, keyed by column name.
            DatabaseUtils.cursorRowToContentValues(c, v);
            rows.add(v);
        }
        c.close();
        return rows;
    }

    protected List<ScheduledAlarm> alarms() {
        // Robolectric's record of the alarms set through AlarmManager that are still scheduled.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** The request code and calendar key of a reminder time, as the alarm is set. */
    protected static String key(Calendar reminder) {
        // Example: a reminder at 10:50:00 ends in 105000. The largest possible value, 1231235959,
        // still fits in an int, which the request-code check in EventTest relies on.
        return new SimpleDateFormat("MMddHHmmss").format(reminder.getTime());
    }

    /** The stored event as MainActivity reads it for its list (seconds are those of the read). */
    protected Clockevent stored() {
        // Reads the first row, which is the event addEvent just saved.
        ContentValues v = rows().get(0);
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, v.getAsInteger("year"));
        // The monday column holds a 1-based month, so one is subtracted to get Calendar's 0-based
        // month.
        c.set(Calendar.MONTH, v.getAsInteger("monday") - 1);
        c.set(Calendar.DAY_OF_MONTH, v.getAsInteger("day"));
        c.set(Calendar.HOUR_OF_DAY, v.getAsInteger("HH"));
        // The minute is taken from the ss column.
        c.set(Calendar.MINUTE, v.getAsInteger("ss"));
        // The column values are passed in the order of the Clockevent constructor's parameters.
        return new Clockevent(v.getAsInteger("_id"), v.getAsString("title"), v.getAsString("label"), c,
                v.getAsInteger("advancetime"), v.getAsString("explains"), v.getAsInteger("cycle"),
                v.getAsInteger("advanceNum"), v.getAsString("advanceUnit"), v.getAsInteger("repetitionNum"),
                v.getAsString("repetitionUnit"), v.getAsInteger("emailAlerts"), v.getAsInteger("SMSAlerts"),
                v.getAsString("envetid"), v.getAsString("equipmentID"), v.getAsString("phone"),
                v.getAsString("email"), v.getAsString("calendar"), v.getAsInteger("clockAlerts"),
                v.getAsInteger("voiceAlerts"));
    }
}
