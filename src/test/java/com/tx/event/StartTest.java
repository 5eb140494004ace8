/*
 * Drives the app's start in Robolectric and checks where it goes: WelcomeActivity asks for the
 * four permissions in PERMS, and answer() plays the phone's reply by granting the accepted ones in
 * the shadow application and then calling onRequestPermissionsResult directly. With all four
 * granted it opens MainActivity and finishes. With the calendar pair refused it stays and offers
 * the settings page. The last three tests use waitForOpenid, launch and nextScreen from ScreenTest
 * to check the first run of MainActivity: splash, the two one-time guides, and the warning when no
 * device id is stored.
 */
package com.tx.event;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tx.event.activity.MainActivity;
import com.tx.event.activity.SetActivity;
import com.tx.event.activity.SplashActivity;
import com.tx.event.activity.WelcomeActivity;
import com.tx.event.util.SharedUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start and its permissions, and the first run: device id, splash, guides. */
public class StartTest extends ScreenTest {
    /**
     * The order matters: the test at 73 asserts the activity requests exactly this order, and
     * answer() pairs results with it by index.
     */
    private static final String[] PERMS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
    private static final int G = PackageManager.PERMISSION_GRANTED, D = PackageManager.PERMISSION_DENIED;

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The system's answer to the permission dialog, as the phone gives it. */
    private static void answer(WelcomeActivity welcome, int... results) {
        // results needs at least PERMS.length entries, one per permission in the same order, or
        // this loop throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < PERMS.length; i++) {
            if (results[i] == G) {
                // Only accepted permissions become held, so the permission state in the shadow
                // application agrees with the results the callback receives.
                shadowOf(app()).grantPermissions(PERMS[i]);
            }
        }
        // Called by hand with request code 1 and the full list, since Robolectric shows no system
        // dialog and sends no reply of its own.
        welcome.onRequestPermissionsResult(1, PERMS, results);
    }

    /**
     * Depth-first search of the view tree; it gives true at the first TextView whose whole text
     * equals the given string, and false for any other leaf view.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void allGrantedGoesToMain() throws Exception {
        WelcomeActivity welcome = launch(WelcomeActivity.class, null);
        assertEquals(Arrays.asList(PERMS), Arrays.asList(shadowOf(welcome).getLastRequestedPermission().requestedPermissions));
        answer(welcome, G, G, G, G);
        assertEquals(MainActivity.class, nextScreen(welcome));
        assertTrue(welcome.isFinishing());
        // Held already at the next start: straight on, no question asked.
        WelcomeActivity again = launch(WelcomeActivity.class, null);
        // A null here means the second launch made no request at all, because the shadow
        // application already holds all four permissions from the first.
        assertNull(shadowOf(again).getLastRequestedPermission());
        assertEquals(MainActivity.class, nextScreen(again));
    }

    @Test
    public void denialShowsSettingsDialogWithTheDeniedPermissions() throws Exception {
        WelcomeActivity welcome = launch(WelcomeActivity.class, null);
        // Both storage permissions are accepted and both calendar ones refused.
        answer(welcome, G, G, D, D);
        // Storage alone is granted: that is not enough to go on.
        assertNull(nextScreen(welcome));
        assertFalse(welcome.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Only the refused names appear, joined by a newline in request order; with G, G, D, D
        // that is READ_CALENDAR then WRITE_CALENDAR.
        assertEquals("此功能需要" + Manifest.permission.READ_CALENDAR + "\n" + Manifest.permission.WRITE_CALENDAR
                        + "权限，否则无法正常使用，是否打开设置",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The user grants them on the app's settings page and comes back: on to the main screen.
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper, so the settings intent has been
        // started before it is read below.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(welcome).getNextStartedActivityForResult().intent;
        // Skips earlier started-for-result intents until the settings one; if none was started,
        // the next call gives null and the loop fails with an exception.
        while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.getAction())) {
            settings = shadowOf(welcome).getNextStartedActivityForResult().intent; // the permission dialog before it
        }
        // Granted before the result is delivered: the activity goes on even with RESULT_CANCELED,
        // so it must decide by the permissions it now holds, not by the result code.
        shadowOf(app()).grantPermissions(PERMS);
        shadowOf(welcome).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(MainActivity.class, nextScreen(welcome));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void firstRunRegistersDeviceShowsSplashAndGuidesOnce() throws Exception {
        // The device id has to be stored before MainActivity starts, or the warning dialog checked
        // in the last test would appear.
        waitForOpenid();
        MainActivity main = launch(MainActivity.class, null);
        assertNull("no missing-id warning", ShadowDialog.getLatestDialog());
        assertEquals(SplashActivity.class, nextScreen(main));
        assertTrue(showsText(main.getWindow().getDecorView(), "点击这里筛选事件"));
        SetActivity set = launch(SetActivity.class, null);
        assertTrue(showsText(set.getWindow().getDecorView(), "点击头像登录"));

        // The guides record their labels on first show, so a second launch shows no splash and
        // neither guide text.
        MainActivity second = launch(MainActivity.class, null);
        assertNull(nextScreen(second));
        assertFalse(showsText(second.getWindow().getDecorView(), "点击这里筛选事件"));
        SetActivity setAgain = launch(SetActivity.class, null);
        assertFalse(showsText(setAgain.getWindow().getDecorView(), "点击头像登录"));
    }

    @Test
    public void loggedInFirstRunSkipsSplash() throws Exception {
        waitForOpenid();
        // With the login flag already set, the first run goes to no other screen.
        SharedUtil.putBoolean("login", true);
        assertNull(nextScreen(launch(MainActivity.class, null)));
    }

    @Test
    public void missingDeviceIdIsWarned() throws Exception {
        waitForOpenid();
        // Removing the stored id after it has arrived is what makes MainActivity show the warning.
        SharedUtil.putString("openid", null);
        launch(MainActivity.class, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("当前设备id获取失败,请用手机号登入",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
