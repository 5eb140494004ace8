/*
 * Checks four RecyclerView adapters by binding each to a list inside a bare Robolectric activity
 * and laying that list out at a fixed size, so view holders exist for the rows. Each test builds
 * its data, binds the adapter, reads row views by adapter position and clicks them; the shared
 * clicks list records the positions handed to listeners. Two tests change the data after a row
 * view was captured and then tap that stale view, to show that the adapter drops the tap until the
 * list is laid out again.
 */
package com.tx.event;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tx.event.adapter.Contact_adapter;
import com.tx.event.adapter.EventAdapter;
import com.tx.event.adapter.EventssAdapter;
import com.tx.event.adapter.LabelsearchAdapter;
import com.tx.event.entity.Clockevent;
import com.tx.event.entity.Contact;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The adapters no screen uses, bound in a RecyclerView of a plain activity; and the row
 * rules of the main list's and the filter's adapters.
 */
public class AdapterTest extends AppTest {
    private Activity activity;
    private RecyclerView list;
    /**
     * Positions received by listeners; it starts empty in every test because JUnit makes a new
     * instance per test.
     */
    private final List<Integer> clicks = new ArrayList<Integer>();

    @Before
    public void setUp() {
        // A plain activity hosts the list so the adapters run apart from any app screen;
        // setContentView attaches the list so that layout can run.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
    }

    /**
     * Setting the adapter alone creates no rows; the layout pass that follows builds the view
     * holders that row() looks up.
     */
    private void bind(RecyclerView.Adapter<?> adapter) {
        list.setAdapter(adapter);
        layout();
    }

    private void layout() {
        // A tall exact size of 1080 by 4000 px lets all rows in these tests be laid out, so none
        // is missed as off-screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    private View row(int position) {
        // Throws NullPointerException when no holder exists for the position, for example when the
        // list has not been laid out since a change.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * An event with only its type set; the test below shows types 1 to 5 as section headers and 0
     * as an event row in EventAdapter.
     */
    private static Clockevent item(int type) {
        Clockevent event = new Clockevent();
        event.setType(type);
        return event;
    }

    @Test
    public void eventAdapterShowsHeadersAndEventRowsAndPassesOnlyEventClicks() throws Exception {
        Calendar cal = Calendar.getInstance();
        // clear() drops the current time, so the date is exactly 2026-12-17 09:05:00 and the date,
        // time and lunar labels have fixed expected text.
        cal.clear();
        cal.set(2026, Calendar.DECEMBER, 17, 9, 5);
        Clockevent event = item(0);
        event.setTitle("冬至聚餐");
        event.setCal(cal);
        List<Clockevent> data = new ArrayList<Clockevent>(Arrays.asList(
                item(1), item(2), item(3), item(4), item(5), event));
        EventAdapter adapter = new EventAdapter(activity);
        adapter.setDatas(data);
        adapter.setOnItemClickListener(new EventAdapter.OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                clicks.add(position);
            }
        });

        bind(adapter);
        String[] headers = {"过期事件", "今日事件", "本周事件", "本月事件", "未来事件"};
        // Positions 0 to 4 hold header types 1 to 5 in order, each showing its section title.
        for (int i = 0; i < headers.length; i++) {
            assertEquals(headers[i], text(row(i), R.id.texteventheard));
        }
        View eventRow = row(5);
        assertEquals("冬至聚餐", text(eventRow, R.id.textevent));
        assertEquals("2026年12月17日星期四", text(eventRow, R.id.tetxtime));
        assertEquals("09:05", text(eventRow, R.id.tetxears));
        assertEquals("冬月初九", text(eventRow, R.id.calendar));

        // Tapping a header reaches no listener; only the event row's tap reports its position, 5.
        View header = row(0);
        header.performClick();
        eventRow.performClick();
        assertEquals(Arrays.asList(5), clicks);

        // remove changes the same list that was passed to setDatas, so both data and the adapter
        // count drop to 5.
        adapter.remove(0);
        assertEquals(5, data.size());
        assertEquals(5, adapter.getItemCount());
        // A tap on the row being removed is not passed on.
        header.performClick();
        assertEquals(Arrays.asList(5), clicks);
    }

    /**
     * An event set to the current time; its calendar field is either "lunar" or null in these
     * tests, which decides the lunar mark.
     */
    private static Clockevent event(String title, String calendar) {
        Clockevent event = new Clockevent();
        event.setTitle(title);
        event.setCal(Calendar.getInstance());
        event.setCalendar(calendar);
        return event;
    }

    @Test
    public void groupRowsShowTheLunarMarkOnlyForLunarEventsAndIgnoreTapsDuringAChange() throws Exception {
        EventssAdapter adapter = new EventssAdapter(activity);
        final List<String> tapped = new ArrayList<String>();
        adapter.setOnItemClickListener(new EventssAdapter.OnItemClickListener() {
            @Override
            public void onClick(Clockevent clockevent) {
                tapped.add(clockevent.getTitle());
            }
        });
        adapter.setDatas(Arrays.asList(event("腊八", "lunar")));
        bind(adapter);
        View row = row(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.calendars).getVisibility());

        // The new data is not yet laid out, so a tap on the old row view must not reach the
        // listener; after layout() the row shows the new title, hides the mark and passes taps
        // again.
        adapter.setDatas(Arrays.asList(event("买菜", null)));
        row.performClick();
        assertTrue(tapped.isEmpty());
        layout();
        assertEquals("买菜", text(row(0), R.id.textevent));
        assertEquals(View.GONE, row(0).findViewById(R.id.calendars).getVisibility());
        row(0).performClick();
        assertEquals(Arrays.asList("买菜"), tapped);
    }

    @Test
    public void filterLabelsIgnoreATapOnARowBeingRemoved() throws Exception {
        LabelsearchAdapter adapter = new LabelsearchAdapter(activity);
        adapter.setOnItemClickListener(new LabelsearchAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean deleteMode, String content) {
                clicks.add(position);
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        });
        adapter.setDatas(new ArrayList<String>(Arrays.asList("生日", "生活")));
        bind(adapter);
        View first = row(0);
        // The first label is removed while its view is still attached; a tap on that view is
        // dropped, and after layout the former second label, now at position 0, reports 0.
        adapter.remove(0);
        first.performClick();
        assertTrue(clicks.isEmpty());
        layout();
        row(0).performClick();
        assertEquals(Arrays.asList(0), clicks);
    }

    @Test
    public void contactAdapterShowsNamesAndPassesClicksAndLongClicks() throws Exception {
        // Each contact row shows the name in its tv view.
        Contact_adapter adapter = new Contact_adapter(activity);
        adapter.setDatas(Arrays.asList(new Contact("张三"), new Contact("李四")));
        bind(adapter);
        View second = row(1);
        assertEquals("张三", text(row(0), R.id.tv));
        assertEquals("李四", text(second, R.id.tv));
        // With no listener a long press is left to the system.
        assertFalse(second.performLongClick());

        final List<String> seen = new ArrayList<String>();
        adapter.setOnItemClickListener(new Contact_adapter.OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                seen.add("click " + position);
            }

            @Override
            public void onLongClick(View v, int position) {
                seen.add("long " + position);
            }
        });
        // A tap and a long press both report position 1, and performLongClick returns true because
        // a listener now takes the long press.
        second.performClick();
        assertTrue(second.performLongClick());
        assertEquals(Arrays.asList("click 1", "long 1"), seen);
    }
}
