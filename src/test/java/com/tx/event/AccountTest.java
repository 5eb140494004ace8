/*
 * Drives the account flows end to end under Robolectric: a phone sign-in, then the account screen
 * with its e-mail binding; a sign-in that offers to move the device's server events into the
 * account; and a logout that must cancel alarms and empty the local event table before the list
 * syncs back under the device id. The static LoginTest helpers do the sign-in and the code
 * exchange. Between screens, the checks read preference values through SharedUtil. Three private
 * helpers read a view's text, build a whole-hour time some days ahead, and inspect scheduled
 * alarms and the local table.
 */
package com.tx.event;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.tx.event.activity.AccountActivity;
import com.tx.event.activity.MainActivity;
import com.tx.event.activity.SetActivity;
import com.tx.event.login.MailloginbunodActivity;
import com.tx.event.login.TelephoneloginActivity;
import com.tx.event.util.MyDataBase;
import com.tx.event.util.SharedUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static com.tx.event.LoginTest.intent;
import static com.tx.event.LoginTest.masked;
import static com.tx.event.LoginTest.newEmail;
import static com.tx.event.LoginTest.newPhone;
import static com.tx.event.LoginTest.next;
import static com.tx.event.LoginTest.signIn;
import static com.tx.event.LoginTest.waitFor;
import static com.tx.event.LoginTest.waitForToast;
import static com.tx.event.LoginTest.waitUntilFinished;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account screen and its e-mail binding, the merge after a login, the logout. */
public class AccountTest extends AppTest {

    /**
     * Reads the text of a view on the screen the controller currently holds; the cast assumes the
     * id names a TextView.
     */
    private static String text(ActivityController<?> screen, int id) {
        return ((TextView) screen.get().findViewById(id)).getText().toString();
    }

    /**
     * Builds a time some days from now at the start of the given hour, with everything below the
     * hour cleared, so it can be compared exactly with alarm trigger times; daysOn(2, 10) is
     * 10:00:00.000 two days ahead.
     */
    private static Calendar daysOn(int days, int hour) {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_MONTH, days);
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, 0);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        return at;
    }

    /**
     * True when any alarm held by the shadow AlarmManager fires at exactly this millisecond, which
     * is why daysOn zeroes minutes, seconds and milliseconds.
     */
    private static boolean armed(Calendar at) {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (alarm.getTriggerAtMs() == at.getTimeInMillis()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lists the title column of every row in the local clocktable and closes the cursor and
     * database on each call, so it can run again and again inside a wait condition.
     */
    private static List<String> localTitles() {
        List<String> titles = new ArrayList<String>();
        MyDataBase local = new MyDataBase(RuntimeEnvironment.getApplication());
        Cursor cursor = local.getReadableDatabase().query("clocktable", new String[]{"title"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            titles.add(cursor.getString(0));
        }
        cursor.close();
        local.close();
        return titles;
    }

    @Test
    public void accountShowsMaskedBindingsAndBindsAnEmail() throws Exception {
        // A fresh number is signed in, and the test waits until the phonenumber preference holds
        // it, so the screens opened next see a logged-in user.
        String phone = newPhone();
        signIn(open(TelephoneloginActivity.class, intent(TelephoneloginActivity.class)).get(), phone);
        waitFor("phonenumber", phone);
        // The rl4 row of the settings screen leads to the account screen; next() picks up the
        // activity that this click started.
        open(SetActivity.class, intent(SetActivity.class)).get().findViewById(R.id.rl4).performClick();
        ActivityController<AccountActivity> account = next(AccountActivity.class);
        // The phone row shows the number masked, and both other rows show the not-bound text.
        assertEquals(masked(phone), text(account, R.id.icontext1));
        assertEquals("未绑定", text(account, R.id.icontext2));
        assertEquals("未绑定", text(account, R.id.icontext3));
        // The rl3 row only raises a toast when the required app is not installed.
        account.get().findViewById(R.id.rl3).performClick();
        assertEquals("用户未安装微信", ShadowToast.getTextOfLatestToast());

        // rl2 opens the e-mail binding screen, where a code is requested for a fresh address.
        account.get().findViewById(R.id.rl2).performClick();
        MailloginbunodActivity bind = next(MailloginbunodActivity.class).get();
        String email = newEmail();
        String code = LoginTest.askCode(bind, email);
        // A wrong code is refused with a toast and leaves the emainl preference unset; only the
        // right code stores the address and finishes the bind screen.
        LoginTest.confirm(bind, LoginTest.wrong(code), true);
        waitForToast("验证码错误");
        assertNull(SharedUtil.getString("emainl"));
        LoginTest.confirm(bind, code, true);
        waitUntilFinished(bind);
        assertEquals(email, SharedUtil.getString("emainl"));
        // After a pause and resume, the account screen shows the stored address masked.
        account.pause().resume();
        assertEquals(masked(email), text(account, R.id.icontext2));
        // A bound e-mail is not bound again.
        account.get().findViewById(R.id.rl2).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // An address too short to mask is shown as it is.
        SharedUtil.putString("emainl", "a@b.cn");
        account.pause().resume();
        assertEquals("a@b.cn", text(account, R.id.icontext2));
    }

    @Test
    public void loginOffersToMergeTheDeviceEventsIntoTheAccount() throws Exception {
        // Before any login, events belong to the device id; one event two days ahead is put on the
        // server under it.
        String device = waitForOpenid();
        String eventId = serverEvent(device, "体检", "工作", daysOn(2, 10), 0, 0, 1);
        // Tapping the profile image on the settings screen opens the phone login that next()
        // collects.
        open(SetActivity.class, intent(SetActivity.class)).get().findViewById(R.id.profile_image).performClick();
        String phone = newPhone();
        signIn(next(TelephoneloginActivity.class).get(), phone);
        waitFor("phonenumber", phone);
        // The merge question appears some time after the login, so the test waits for any dialog
        // to exist instead of checking at once.
        assertTrue(settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        }));
        AlertDialog merge = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否把设备中的事件合并到账号中", ((TextView) merge.findViewById(android.R.id.message)).getText().toString());
        // Accepting moves the single device event to the phone account: the server then lists it
        // under the phone and nothing under the device id.
        merge.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("已经同步了1条数据");
        assertEquals(Collections.singletonList(eventId), server.eventIds(phone));
        assertTrue(server.eventIds(device).isEmpty());
    }

    @Test
    public void logoutCancelsAlarmsClearsEventsAndResyncs() throws Exception {
        String phone = newPhone();
        Calendar accountTime = daysOn(2, 10);
        Calendar deviceTime = daysOn(3, 9);
        // One event is stored under the phone and one under the device id; writing phonenumber
        // directly marks the user logged in without going through the login screens.
        serverEvent(phone, "账号事件", "工作", accountTime, 0, 0, 1);
        serverEvent(waitForOpenid(), "设备事件", "工作", deviceTime, 0, 0, 1);
        SharedUtil.putString("phonenumber", phone);
        // Opening the main screen syncs the account's events into the local table and arms the
        // account event's alarm, which the test waits for.
        open(MainActivity.class, intent(MainActivity.class));
        assertTrue(settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return localTitles().contains("账号事件");
            }
        }));
        assertTrue(armed(accountTime));

        ActivityController<SetActivity> settings = open(SetActivity.class, intent(SetActivity.class));
        View logout = settings.get().findViewById(R.id.loginclose);
        assertEquals(View.VISIBLE, logout.getVisibility());
        // The click itself must clear the stored phone, reset the name to the login prompt, hide
        // the button, cancel the account alarm and empty the local table, since all of these are
        // checked with no wait.
        logout.performClick();
        assertNull(SharedUtil.getString("phonenumber"));
        assertEquals("点击登录", text(settings, R.id.name));
        assertEquals(View.GONE, logout.getVisibility());
        assertFalse(armed(accountTime));
        assertTrue(localTitles().isEmpty());
        // The list syncs again, now under the device id.
        assertTrue(settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return localTitles().contains("设备事件");
            }
        }));
        // After the resync only the device event is left, and its alarm is armed.
        assertEquals(Collections.singletonList("设备事件"), localTitles());
        assertTrue(armed(deviceTime));
    }
}
