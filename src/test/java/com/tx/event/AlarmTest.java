/*
 * Tests the path from the calendar's reminder broadcast to the alarm screen: remind() hands a
 * reminder intent to each receiver the manifest registers for it and returns the activity they
 * started, and show() builds that activity. The setup gives the test phone what the screen needs
 * to ring, vibrate and check the running task, and a shadow supplies a wallpaper drawable. The
 * tests follow each way the alarm ends: snooze button, swipe up, a minute without an answer, and
 * back press. Each checks that ringtone and vibration stop; the snooze button and the unanswered
 * minute leave one exact alarm ten minutes on, while swipe and back leave none. Reflection reads
 * the screen's ringtone and sets its tick counter.
 */
package com.tx.event;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.Ringtone;
import android.net.Uri;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.TextView;

import com.tx.event.activity.AlarmActivity;
import com.tx.event.util.SharedUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The calendar's reminder broadcast, the alarm screen, its snooze and its dismissal. */
@Config(shadows = AlarmTest.PhoneWallpaper.class)
public class AlarmTest extends AppTest {

    /** A phone always has a wallpaper; Robolectric's own WallpaperManager shadow fails under SDK 35. */
    @Implements(WallpaperManager.class)
    public static class PhoneWallpaper {
        /**
         * Returns a new solid dark grey drawable on every call.
         */
        @Implementation
        protected Drawable getDrawable() {
            return new ColorDrawable(Color.DKGRAY);
        }
    }

    /**
     * The action the calendar broadcasts for an event reminder; another action is also sent to
     * show it is ignored.
     */
    private static final String REMINDER = "android.intent.action.EVENT_REMINDER";
    /**
     * Registered below with ShadowMediaPlayer and stored as the default alarm sound, so the
     * screen's ringtone can play.
     */
    private static final Uri ALARM_SOUND = Uri.parse("content://media/internal/audio/media/7");
    private Application app;
    private ShadowAlarmManager alarms;
    private ShadowVibrator vibrator;

    @Before
    public void phone() {
        app = RuntimeEnvironment.getApplication();
        // Shadows of the application's system services, from which the tests read scheduled alarms
        // and vibration state.
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        // What a phone has: a default alarm sound that plays, a ringer volume and a running task.
        Settings.System.putString(app.getContentResolver(), Settings.System.ALARM_ALERT, ALARM_SOUND.toString());
        // Without media info the shadow player cannot prepare this source; the values are a 30000
        // ms duration and a 0 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ALARM_SOUND), new ShadowMediaPlayer.MediaInfo(30000, 0));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, AlarmActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** The calendar's reminder, handed to the receivers that the manifest declares for it; returns the screen started, or null. */
    private Intent remind(String action) throws Exception {
        // The URI carries the current time, so each reminder is a distinct intent.
        Intent reminder = new Intent(action, Uri.parse("content://com.android.calendar/" + System.currentTimeMillis()));
        // Receivers are found from the manifest and called directly on this thread;
        // getNextStartedActivity then returns and removes the activity they started.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(reminder, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, reminder);
        }
        return shadowOf(app).getNextStartedActivity();
    }

    private static AlarmActivity show(Intent screen) {
        // setup() takes the screen through create, start and resume before it is returned.
        return Robolectric.buildActivity(AlarmActivity.class, screen).setup().get();
    }

    private static Ringtone ringtone(AlarmActivity alarm) throws Exception {
        // Reads the private ringtone field, so the field name must match AlarmActivity's.
        Field field = AlarmActivity.class.getDeclaredField("ringtone");
        field.setAccessible(true);
        return (Ringtone) field.get(alarm);
    }

    /** Keeps "the same minute" rules away from a minute's end. */
    private static void notNearMinuteEnd() throws InterruptedException {
        // Waits while the second is 50 or later, leaving at least 10 s for a test's reminders to
        // fall in one minute.
        while (Calendar.getInstance().get(Calendar.SECOND) >= 50) {
            Thread.sleep(200);
        }
    }

    /**
     * before is the time just ahead of the snooze; the alarm must be an exact RTC_WAKEUP alarm at
     * second 0 ten minutes on.
     */
    private void assertSnoozedTenMinutes(long before) {
        ShadowAlarmManager.ScheduledAlarm snooze = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, snooze.getType());
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, snooze.getWindowLengthMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(before);
        at.add(Calendar.MINUTE, 10);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // Seconds zeroed: the trigger is second 0 of the minute ten minutes on (or of the next one).
        long late = snooze.getTriggerAtMs() / 1000 * 1000 - at.getTimeInMillis();
        // late is 60000 when a minute boundary passes between before and the snooze: before at
        // 09:20:59.9 expects 09:30:00, but a snooze at 09:21:00.1 sets 09:31:00.
        assertTrue(late == 0 || late == 60000);
        Intent again = shadowOf(snooze.operation).getSavedIntent();
        assertEquals(AlarmActivity.class.getName(), again.getComponent().getClassName());
        // The snoozed alarm shows the same reminder.
        assertEquals("喝水", again.getStringExtra("text"));
        assertEquals("09:30", again.getStringExtra("timealarm"));
        // getNextScheduledAlarm also removes what it returns, so null here means exactly one alarm
        // was scheduled.
        assertNull(alarms.getNextScheduledAlarm());
    }

    /** The screen's intent as the AlarmManager opens it for an event. */
    private static Intent event(Intent screen) {
        // The same extras must come back on the snooze intent.
        return screen.putExtra("text", "喝水").putExtra("timealarm", "09:30");
    }

    private static void tick(AlarmActivity alarm, int ticks) throws Exception {
        // Writes the screen's private counter i directly.
        Field field = AlarmActivity.class.getDeclaredField("i");
        field.setAccessible(true);
        field.setInt(alarm, ticks);
    }

    @Test
    public void reminderRingsTheAlarmAndSnoozeSetsAnExactAlarmTenMinutesOn() throws Exception {
        Intent screen = remind(REMINDER);
        assertEquals(AlarmActivity.class.getName(), screen.getComponent().getClassName());
        // The screen is started from a receiver, not an activity, so it needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((screen.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        AlarmActivity alarm = show(event(screen));
        Ringtone ringtone = ringtone(alarm);
        assertTrue(ringtone.isPlaying());
        assertTrue(vibrator.isVibrating());
        // A repeat of 0 means the vibration pattern loops from its first entry.
        assertEquals(0, vibrator.getRepeat());

        long before = System.currentTimeMillis();
        // The time10 button snoozes: one exact alarm, sound and vibration stopped, screen
        // finished.
        alarm.findViewById(R.id.time10).performClick();
        assertSnoozedTenMinutes(before);
        assertFalse(ringtone.isPlaying());
        assertTrue(vibrator.isCancelled());
        assertTrue(alarm.isFinishing());
    }

    @Test
    public void reminderStartsTheAlarmOnlyOnceAMinute() throws Exception {
        notNearMinuteEnd();
        // Any other calendar action starts nothing.
        assertNull(remind("android.intent.action.PROVIDER_CHANGED"));
        assertTrue(remind(REMINDER) != null);
        // A second reminder in the same minute (two events at one time) starts no second alarm.
        assertNull(remind(REMINDER));
        // The key is the minute: an alarm of an earlier minute does not hold the next one back...
        Calendar earlier = Calendar.getInstance();
        earlier.add(Calendar.MINUTE, -1);
        // Alarmfalst holds a minute in MMddHHmm form; at 09:30 the test writes the month and day
        // followed by 0929, and a reminder goes through again.
        SharedUtil.putString("Alarmfalst", new SimpleDateFormat("MMddHHmm").format(earlier.getTime()));
        assertTrue(remind(REMINDER) != null);
        // ...and an alarm screen that the AlarmManager shows in this minute holds the reminder back.
        SharedUtil.putString("Alarmfalst", null);
        AlarmActivity alarm = show(new Intent(app, AlarmActivity.class));
        assertNull(remind(REMINDER));
        swipe(alarm, 900, 300);
    }

    private static void swipe(AlarmActivity alarm, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        // DOWN, MOVE and UP events 20 ms apart at x = 300; 900 to 300 is an upward swipe of 600
        // px.
        alarm.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, fromY, 0));
        alarm.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300, (fromY + toY) / 2, 0));
        alarm.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300, toY, 0));
    }

    @Test
    public void swipeUpDismissesWithoutAnotherAlarm() throws Exception {
        AlarmActivity alarm = show(remind(REMINDER));
        Ringtone ringtone = ringtone(alarm);
        // An 80 px upward move is too short to dismiss, while the 600 px one that follows is
        // enough.
        swipe(alarm, 900, 820);
        assertFalse(alarm.isFinishing());
        assertTrue(ringtone.isPlaying());

        swipe(alarm, 900, 300);
        assertTrue(alarm.isFinishing());
        assertFalse(ringtone.isPlaying());
        assertTrue(vibrator.isCancelled());
        // Dismissing by swipe schedules no alarm.
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void unansweredAlarmSnoozesItselfAfterAMinute() throws Exception {
        final AlarmActivity alarm = show(event(remind(REMINDER)));
        Ringtone ringtone = ringtone(alarm);
        // The screen counts its one-second ticks; skip to the last second of the minute.
        tick(alarm, 59);
        long before = System.currentTimeMillis();
        // The next tick ends the minute, so the test waits until the screen finishes and then
        // expects the ten-minute snooze.
        assertTrue(settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return alarm.isFinishing();
            }
        }));
        assertSnoozedTenMinutes(before);
        assertFalse(ringtone.isPlaying());
        assertTrue(vibrator.isCancelled());
        // Each tick shows the time of day.
        assertTrue(((TextView) alarm.findViewById(R.id.textView)).getText().toString().matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void backEndsTheAlarmWithoutALaterSnooze() throws Exception {
        // The controller is kept so that after back the screen can be taken through pause, stop
        // and destroy.
        ActivityController<AlarmActivity> screen = Robolectric.buildActivity(AlarmActivity.class, remind(REMINDER)).setup();
        AlarmActivity alarm = screen.get();
        Ringtone ringtone = ringtone(alarm);
        alarm.onBackPressed();
        screen.pause().stop().destroy();
        assertFalse(ringtone.isPlaying());
        assertTrue(vibrator.isCancelled());
        // A timer still running would snooze the alarm at its next tick.
        tick(alarm, 59);
        // 1.5 s covers more than one one-second tick, so a timer left running would already have
        // scheduled a snooze.
        Thread.sleep(1500);
        settle();
        assertNull(alarms.getNextScheduledAlarm());
    }
}
