/*
 * Drives the main event list screen against the server the app syncs with. Helpers put events on
 * the server under the device's id, or write rows straight into the local clocktable, then launch
 * MainActivity and read what the list shows as group strings. Each test runs after registered()
 * has stored that id in owner, which event() and deleteOnServer() then use. List checks go through
 * assertShown, which polls because sync replies arrive late. Table contents are read with
 * localIds, and armed alarms come from the shadow AlarmManager.
 */
package com.tx.event;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tx.event.activity.LookActivity;
import com.tx.event.activity.MainActivity;
import com.tx.event.api.ApiService;
import com.tx.event.api.ApiRetrofit;
import com.tx.event.entity.Clockevent;
import com.tx.event.entity.FirstEvent;
import com.tx.event.util.MyDataBase;
import com.tx.event.util.SharedUtil;
import com.tx.event.util.sin.SignForInster;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main list, search, filter and server sync. A tall screen shows every group. */
@Config(qualifiers = "h1200dp")
public class MainListTest extends ScreenTest {
    /**
     * Shared client for direct server calls; deleteOnServer uses it to remove events without going
     * through the app.
     */
    private static final ApiService API = ApiRetrofit.getInstance().getApiService();
    /** The id the app keeps its events under on the server (the device's openid). */
    private String owner;

    /**
     * Runs before each test so owner holds the id the app registered under before any event is put
     * on the server.
     */
    @Before
    public void registered() throws Exception {
        owner = waitForOpenid();
    }

    /** Now plus years and days, at the hour sharp. */
    private static Calendar at(int years, int days, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, years);
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        // Zeroing minutes, seconds and millis makes two calls with the same arguments give equal
        // millis, which the alarm checks rely on when they compute at(1, 1, 9) again. Example:
        // at(1, 2, 9) is one year and two days from now at 09:00:00.000, and at(0, -1, 10) is
        // yesterday at 10:00.
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** Puts an event on the server under owner as the add screen does (signEncode, then addEvent). */
    private String event(String name, String label, Calendar when, int advanceDays, int repeatDays, int clock) {
        // Passing owner makes the event land under the account the app syncs.
        return serverEvent(owner, name, label, when, advanceDays, repeatDays, clock);
    }

    private String event(String name, String label, Calendar when) {
        // Defaults are no advance, no repeat and clock 1; the last test shows that a clock 0 event
        // gets no alarm.
        return event(name, label, when, 0, 0, 1);
    }

    /** Deletes it on the server as LookActivity does. */
    private void deleteOnServer(String eventId) {
        // The TreeMap keeps the parameters sorted by key before they are signed; the call blocks
        // on the first reply and expects code 1.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("equipmentID", owner);
        params.put("eventID", eventId);
        assertEquals(1, API.deleteevent(SignForInster.signForInspiry(params), owner, eventId).toBlocking().first().getCode());
    }

    /** A row of the local table with the columns the add screen writes. */
    private static void localRow(String title, Calendar when, String eventId) {
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("label", "生活");
        v.put("year", when.get(Calendar.YEAR));
        // Calendar months count from 0, so January is stored as 1 in the monday column.
        v.put("monday", when.get(Calendar.MONTH) + 1);
        v.put("day", when.get(Calendar.DAY_OF_MONTH));
        v.put("HH", when.get(Calendar.HOUR_OF_DAY));
        // The ss column takes the minute.
        v.put("ss", when.get(Calendar.MINUTE));
        // Zeroes every flag and count column, so the row has no cycle, advance, repetition or
        // alerts.
        for (String zero : new String[]{"cycle", "advancetime", "advanceNum", "repetitionNum", "emailAlerts", "SMSAlerts", "clockAlerts", "voiceAlerts"}) {
            v.put(zero, 0);
        }
        v.put("advanceUnit", "分钟");
        v.put("repetitionUnit", "分钟");
        v.put("explains", "");
        v.put("envetid", eventId);
        v.put("calendar", "solar");
        // Opens its own MyDataBase and closes it right after the insert.
        MyDataBase db = new MyDataBase(RuntimeEnvironment.getApplication());
        db.getWritableDatabase().insert("clocktable", null, v);
        db.close();
    }

    /**
     * Collects the envetid of every local row; duplicates collapse, so tests compare against a
     * set.
     */
    private static Set<String> localIds() {
        Set<String> ids = new HashSet<>();
        MyDataBase db = new MyDataBase(RuntimeEnvironment.getApplication());
        Cursor c = db.getReadableDatabase().query("clocktable", new String[]{"envetid"}, null, null, null, null, null);
        while (c.moveToNext()) {
            ids.add(c.getString(0));
        }
        c.close();
        db.close();
        return ids;
    }

    private static void layout() {
        // Runs what is queued on the main looper for 100 ms of simulated time, so pending layout
        // and adapter updates land before views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** What the list shows: each group as "title:event,event"; a folded group shows its title alone. */
    private static List<String> shown(MainActivity main) {
        layout();
        RecyclerView list = main.findViewById(R.id.recyclerviewevent);
        List<String> groups = new ArrayList<>();
        // Only laid-out children are read; the h1200dp screen is tall enough for every group these
        // tests create.
        for (int i = 0; i < list.getChildCount(); i++) {
            View group = list.getChildAt(i);
            StringBuilder s = new StringBuilder(((TextView) group.findViewById(R.id.texteventheard)).getText());
            RecyclerView events = group.findViewById(R.id.recyclerviewevents);
            // An inner list that is not VISIBLE marks a folded group, which yields only its
            // header, e.g. "过期事件"; an open one yields "未来事件:远1,远2".
            if (events.getVisibility() == View.VISIBLE) {
                for (int j = 0; j < events.getChildCount(); j++) {
                    s.append(j == 0 ? ":" : ",").append(((TextView) events.getChildAt(j).findViewById(R.id.textevent)).getText());
                }
            }
            groups.add(s.toString());
        }
        return groups;
    }

    /** Waits for the list to show these groups (sync replies arrive asynchronously). */
    private static void assertShown(final MainActivity main, String... groups) throws Exception {
        final List<String> expected = Arrays.asList(groups);
        // Polls until the list matches. If settle gives up, the second assert fails with both
        // lists side by side. With no groups given, it waits for an empty list.
        settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(main).equals(expected);
            }
        });
        assertEquals(expected, shown(main));
    }

    private static void tapGroup(MainActivity main, String title) {
        RecyclerView list = main.findViewById(R.id.recyclerviewevent);
        for (int i = 0; i < list.getChildCount(); i++) {
            View group = list.getChildAt(i);
            if (((TextView) group.findViewById(R.id.texteventheard)).getText().toString().equals(title)) {
                // Clicks the header row of every group with that title; a group that is not laid
                // out cannot be tapped.
                group.findViewById(R.id.headrelative).performClick();
            }
        }
    }

    /**
     * The user's pull. Robolectric does not end the spinner's drop animation, at whose end the
     * layout hands the pull to its listener, so the listener MainActivity set is called as it would.
     */
    private static void pullToRefresh(MainActivity main) throws Exception {
        SwipeRefreshLayout srl = main.findViewById(R.id.srl);
        // The listener MainActivity registered is private in SwipeRefreshLayout, so it is read by
        // reflection.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is set first, so the final assertion shows that handling the pull turned it
        // off again.
        srl.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(srl)).onRefresh();
        assertFalse(srl.isRefreshing());
    }

    private MainActivity main() throws Exception {
        // A null intent launches MainActivity with no extras.
        return launch(MainActivity.class, null);
    }

    @Test
    public void listGroupsSortsAndOpensTheTappedEvent() throws Exception {
        // 远1 has no label yet still joins the future group; 蛋糕, labelled 生日, gets a group of its
        // own.
        event("远2", "生活", at(1, 2, 9));
        event("蛋糕", "生日", at(1, 0, 9));
        event("远1", null, at(1, 1, 9));
        event("旧", "生活", at(0, -1, 10));
        // Two days ahead with a three-day advance gives a reminder moment of yesterday at 10:00,
        // so it counts as overdue.
        event("提前", "生活", at(0, 2, 10), 3, 0, 1);
        MainActivity main = main();
        // The overdue group starts folded; the reminder moment (time less the advance) decides the group.
        assertShown(main, "过期事件", "未来事件:远1,远2", "生日:蛋糕");
        tapGroup(main, "过期事件");
        assertShown(main, "过期事件:旧,提前", "未来事件:远1,远2", "生日:蛋糕");

        // Child 1 is the future group; its first event, 远1, is the earliest there.
        RecyclerView future = ((RecyclerView) main.findViewById(R.id.recyclerviewevent)).getChildAt(1).findViewById(R.id.recyclerviewevents);
        future.getChildAt(0).performClick();
        // The tapped event reaches LookActivity as the serialized Clockevent extra.
        android.content.Intent look = next(main);
        assertEquals(LookActivity.class.getName(), look.getComponent().getClassName());
        assertEquals("远1", ((Clockevent) look.getSerializableExtra("clockevent")).getTitle());
    }

    @Test
    public void overdueFoldIsRememberedAcrossRestarts() throws Exception {
        // Unfolding, closing the screens and relaunching keeps the group open; folding it again
        // also survives a relaunch.
        event("旧", "生活", at(0, -2, 10));
        MainActivity main = main();
        assertShown(main, "过期事件");
        tapGroup(main, "过期事件");
        assertShown(main, "过期事件:旧");
        closeScreens();
        main = main();
        assertShown(main, "过期事件:旧");
        tapGroup(main, "过期事件");
        closeScreens();
        assertShown(main(), "过期事件");
    }

    @Test
    public void pullToRefreshShowsNewRows() throws Exception {
        event("远1", "生活", at(1, 1, 9));
        MainActivity main = main();
        assertShown(main, "未来事件:远1");
        // This row exists only in the local table, yet it shows after the pull beside the synced
        // 远1.
        localRow("新", at(1, 3, 9), "x-" + UUID.randomUUID());
        pullToRefresh(main);
        assertShown(main, "未来事件:远1,新");
    }

    @Test
    public void searchByTitleAndBack() throws Exception {
        event("买牛奶", "生活", at(1, 1, 9));
        event("开会", "生活", at(1, 2, 9));
        MainActivity main = main();
        assertShown(main, "未来事件:买牛奶,开会");
        EditText search = main.findViewById(R.id.search);
        // Matching uses part of the title: 牛奶 finds 买牛奶 and 会 finds 开会.
        search.setText("牛奶");
        assertShown(main, "未来事件:买牛奶");
        // A pull while searching keeps the search result.
        pullToRefresh(main);
        assertShown(main, "未来事件:买牛奶");
        search.setText("不存在");
        // No match leaves no groups at all, not even empty headers.
        assertShown(main);
        search.setText("会");
        assertShown(main, "未来事件:开会");
        search.getText().clear();
        assertShown(main, "未来事件:买牛奶,开会");
    }

    private static Dialog openFilter(MainActivity main) {
        // The screen view opens the filter dialog; layout lets its label list lay out before it is
        // read.
        main.findViewById(R.id.screen).performClick();
        layout();
        return ShadowDialog.getLatestDialog();
    }

    private static void pickLabel(Dialog filter, String label) {
        RecyclerView labels = filter.findViewById(R.id.rcview6);
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < labels.getChildCount(); i++) {
            TextView tv = labels.getChildAt(i).findViewById(R.id.tv);
            offered.add(tv.getText().toString());
            if (tv.getText().toString().equals(label)) {
                labels.getChildAt(i).performClick();
            }
        }
        // The offered labels are checked on every pick, in this order, whichever one was clicked.
        assertEquals(Arrays.asList("生日", "生活", "对象"), offered);
    }

    @Test
    public void filterByLabelAndTime() throws Exception {
        SharedUtil.putBoolean("checkBoxxx", true); // the overdue group unfolded earlier
        event("散步", "生活", at(1, 1, 9));
        event("约会", "对象", at(1, 2, 9));
        event("旧", "生活", at(0, -1, 10));
        event("旧约", "对象", at(0, -2, 10));
        MainActivity main = main();
        // Within a group events run earliest first: 旧约, two days ago, precedes 旧, one day ago.
        assertShown(main, "过期事件:旧约,旧", "未来事件:散步,约会");

        Dialog filter = openFilter(main);
        pickLabel(filter, "对象");
        filter.findViewById(R.id.suremain).performClick();
        assertFalse(filter.isShowing());
        // Label 对象 keeps only its events in both groups.
        assertShown(main, "过期事件:旧约", "未来事件:约会");

        filter = openFilter(main);
        filter.findViewById(R.id.rb5).performClick();
        filter.findViewById(R.id.suremain).performClick();
        // rb5 alone limits the list to the overdue group; the label picked in the earlier dialog
        // no longer applies.
        assertShown(main, "过期事件:旧约,旧");

        filter = openFilter(main);
        pickLabel(filter, "生活");
        filter.findViewById(R.id.rb5).performClick();
        filter.findViewById(R.id.suremain).performClick();
        // Label and rb5 combine, so only overdue 生活 events remain.
        assertShown(main, "过期事件:旧");

        filter = openFilter(main);
        filter.findViewById(R.id.rb4).performClick();
        filter.findViewById(R.id.suremain).performClick();
        // rb4 confirmed alone brings back both groups.
        assertShown(main, "过期事件:旧约,旧", "未来事件:散步,约会");

        // Cancel clears the choices: confirming then shows the whole list.
        filter = openFilter(main);
        pickLabel(filter, "生活");
        filter.findViewById(R.id.cancelmain).performClick();
        filter.findViewById(R.id.suremain).performClick();
        assertShown(main, "过期事件:旧约,旧", "未来事件:散步,约会");
    }

    @Test
    public void syncReplacesTheLocalTableAndArmsAlarms() throws Exception {
        // 甲 carries a one-day advance.
        String a = event("甲", "生活", at(1, 1, 9), 1, 0, 1);
        String b = event("乙", "生活", at(1, 2, 9));
        // A row the server does not know.
        localRow("本地", at(1, 3, 9), "local-" + UUID.randomUUID());
        // Ids that hold one another are still other events: the server's replaces both.
        localRow("前缀", at(1, 3, 9), a.substring(0, 8));
        localRow("加长", at(1, 3, 9), b + "2");
        MainActivity main = main();
        assertShown(main, "未来事件:甲,乙");
        // The launch sync leaves exactly the server's ids in the table; all three local rows are
        // gone.
        assertEquals(new HashSet<>(Arrays.asList(a, b)), localIds());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        List<Long> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            times.add(alarm.getTriggerAtMs());
        }
        // Sorted so the comparison does not depend on the order in which alarms were scheduled.
        Collections.sort(times);
        // Armed at the reminder moment: the event time less its advance (a day for 甲).
        assertEquals(Arrays.asList(at(1, 1, 9).getTimeInMillis() - AlarmManager.INTERVAL_DAY, at(1, 2, 9).getTimeInMillis()), times);

        deleteOnServer(b);
        String c = event("丙", "生活", at(1, 4, 9));
        // Posting this on EventBus makes the open screen sync again: 乙, deleted on the server,
        // disappears and 丙 appears, in both the list and the table.
        EventBus.getDefault().post(new FirstEvent("synchronization"));
        assertShown(main, "未来事件:甲,丙");
        assertEquals(new HashSet<>(Arrays.asList(a, c)), localIds());

        deleteOnServer(a);
        deleteOnServer(c);
        // With nothing left on the server, the list and the local table are both emptied.
        EventBus.getDefault().post(new FirstEvent("synchronization"));
        assertShown(main);
        assertTrue(localIds().isEmpty());
    }

    @Test
    public void syncUnderThePhoneNumberArmsOnlyWhatIsStillAhead() throws Exception {
        // A random 11-character number, 139 followed by a value from 10000000 to 99999999, so each
        // run uses a fresh account. Stored as phonenumber, it becomes the key the app syncs under,
        // and event() posts under it too.
        owner = "139" + (10000000 + new java.util.Random().nextInt(89999999));
        SharedUtil.putString("phonenumber", owner);
        event("过去一次", "生活", at(0, -1, 10), 0, 0, 1);
        event("过去每天", "生活", at(0, -1, 11), 0, 1, 1);
        event("不响", "生活", at(1, 1, 9), 0, 0, 0);
        MainActivity main = main();
        // Both past events sit in the folded overdue group.
        assertShown(main, "过期事件", "未来事件:不响");
        List<ShadowAlarmManager.ScheduledAlarm> armed =
                shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // Only one alarm is armed: the past one-shot event gets none, and 不响, with clock 0, gets
        // none even though it is ahead.
        assertEquals(1, armed.size());
        assertEquals(at(0, -1, 11).getTimeInMillis(), armed.get(0).getTriggerAtMs());
        // The daily event is armed at its own time yesterday and repeats every day.
        assertEquals(AlarmManager.INTERVAL_DAY, armed.get(0).getIntervalMs());
    }
}
