/*
 * Exercises the screens reached from settings, plus the login screen's privacy link. Each test
 * clicks a row and lets pending work finish with settle. It then reads the shadowed toasts,
 * dialogs, started intents, log lines or the server's recorded feedback. Network failures are
 * injected with failing(step) and lifted with reconnect() around a single submission. launch,
 * settle and server come from the AppTest base.
 */
package com.tx.event;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.tx.event.activity.FeedbackActivity;
import com.tx.event.activity.SetActivity;
import com.tx.event.activity.WebviewActivity;
import com.tx.event.login.TelephoneloginActivity;
import com.tx.event.util.SharedUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Feedback, share, version, update download, WeChat Pay tip, privacy page. */
public class SettingsTest extends AppTest {

    private static SetActivity settings() throws Exception {
        // Starts SetActivity with an explicit intent for it.
        return launch(SetActivity.class, new Intent(RuntimeEnvironment.getApplication(), SetActivity.class));
    }

    private static void click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        // Lets the work the click started finish before the caller inspects the result.
        settle();
    }

    private static AlertDialog latestDialog() {
        // The cast expects the support AlertDialog; asserting it is showing ensures an already
        // dismissed dialog is not read.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String message(Dialog dialog) {
        // Reads the dialog body from the platform's message text view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static Intent awaitStarted(final Activity activity) throws Exception {
        assertTrue("no activity started", settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Peeking does not consume the intent, so getNextStartedActivity still returns it
                // after the wait.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        }));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void feedbackRefusesEmptyTextAndSendsOneWithTheDeviceId() throws Exception {
        // Waits for the openid first, since the sent feedback must carry it as equipmentID.
        waitForOpenid();
        final FeedbackActivity activity = launch(FeedbackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class));
        // Counts the recorded feedback so later checks can show that nothing new was sent.
        int before = server.feedback().size();
        click(activity, R.id.suer);
        // An empty form is refused with a toast, and no request is recorded.
        assertEquals("请填写您的宝贵意见", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.feedback().size());

        final String content = "提醒不准 " + UUID.randomUUID();
        final EditText text = activity.findViewById(R.id.editTextfeedback);
        EditText phone = activity.findViewById(R.id.editTextiphone);
        // A lost connection at either step gives the form its text back and says so.
        for (String step : new String[]{"addFeedbacksin", "addFeedback"}) {
            // Each pass fails one of the two server steps in turn, then restores the connection.
            failing(step);
            text.setText(content);
            phone.setText("13800138000");
            activity.findViewById(R.id.suer).performClick();
            // A send empties the form, so waiting for the text to return shows that the failure
            // put it back.
            assertTrue(settle(() -> content.equals(text.getText().toString())));
            assertEquals("13800138000", phone.getText().toString());
            assertEquals("网络故障", ShadowToast.getTextOfLatestToast());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.feedback).getVisibility());
            reconnect();
        }
        // Neither failed pass recorded any feedback.
        assertEquals(before, server.feedback().size());

        text.setText(content);
        phone.setText("13800138000");
        activity.findViewById(R.id.suer).performClick();
        // A successful send empties both fields at once, before the reply arrives.
        assertEquals("", text.getText().toString());
        assertEquals("", phone.getText().toString());
        assertTrue(settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.feedbacksuccess).getVisibility() == View.VISIBLE;
            }
        }));
        // The form is hidden while the success view is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.feedback).getVisibility());
        Map<String, String> sent = server.feedback().get(server.feedback().size() - 1);
        assertEquals(content, sent.get("content"));
        assertEquals("13800138000", sent.get("phone"));
        // The device id sent is the stored openid.
        assertEquals(SharedUtil.getString("openid"), sent.get("equipmentID"));
    }

    @Test
    public void shareRowOpensAChooserForATextToWeChat() throws Exception {
        SetActivity activity = settings();
        activity.findViewById(R.id.rl6).performClick();
        // The share row opens a system chooser titled 分享. It wraps a plain-text send aimed at the
        // WeChat package, whose text carries the app's download link.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("分享", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("com.tencent.mm", send.getPackage());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://download.example/app"));
    }

    @Test
    public void versionRowShowsTheManifestsVersionName() throws Exception {
        SetActivity activity = settings();
        click(activity, R.id.rl7);
        // The dialog's first line gives the version name, 1.0.
        assertTrue(message(latestDialog()).startsWith("当前版本：1.0\n"));
    }

    @Test
    public void updateDownloadsThroughTheProxyAndHandsTheApkToTheInstaller() throws Exception {
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/bucuoguo.apk");
        // Deleted first, so the length check proves this run downloaded the file.
        apk.delete();
        SetActivity activity = settings();
        click(activity, R.id.rl8);
        AlertDialog dialog = latestDialog();
        assertEquals("下载最新版本", message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The installer intent is started once the download completes.
        Intent install = awaitStarted(activity);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Uri uri = install.getData();
        // The file is handed over as a content URI from the app's provider, with read permission
        // granted and the new-task flag set.
        assertEquals("content", uri.getScheme());
        assertEquals("com.tx.event.provider", uri.getAuthority());
        assertEquals("/download/bucuoguo.apk", uri.getPath());
        // A complete 4096-byte file that begins with the ZIP local file header signature every APK
        // starts with.
        assertEquals(4096, apk.length());
        byte[] head = new byte[4];
        InputStream in = new FileInputStream(apk);
        assertEquals(4, in.read(head));
        in.close();
        assertArrayEquals(new byte[]{'P', 'K', 3, 4}, head);
    }

    @Test
    public void updateWithoutNetworkIsRefused() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Leaves no active network.
        shadowOf(manager).setActiveNetworkInfo(null);
        SetActivity activity = settings();
        click(activity, R.id.rl8);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("没有网络", ShadowToast.getTextOfLatestToast());
        // The update is refused with a toast, and no installer is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void tipGetsAPrepayOrderButWeChatIsNotThereToPay() throws Exception {
        // A phone on Wi-Fi: the order's spbill_create_ip comes from its address.
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The order must carry this address, 192.168.1.23.
        shadowOf(info).setInetAddress(java.net.InetAddress.getByAddress(new byte[]{(byte) 192, (byte) 168, 1, 23}));
        shadowOf(wifi).setConnectionInfo(info);
        final SetActivity activity = settings();
        activity.findViewById(R.id.rl9).performClick();
        // Waits for the 调起支付 toast before reading both log lines.
        assertTrue(settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "调起支付".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        String order = null;
        String prepay = null;
        // Scans the printwei log; if several lines match, the last one wins.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("printwei")) {
            if (item.msg.contains("统一下单")) order = item.msg;
            if (item.msg.contains("预支付订单")) prepay = item.msg;
        }
        assertTrue(order, order.contains("<spbill_create_ip>192.168.1.23</spbill_create_ip>"));
        // The prepay reply reports SUCCESS with a prepay_id beginning wx.
        assertTrue(prepay, prepay.contains("\"return_code\":\"SUCCESS\""));
        assertTrue(prepay, prepay.contains("\"prepay_id\":\"wx"));
        // The PayReq goes to an SDK with no WeChat app behind it: nothing opens, nothing is paid.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void privacyLinkOfTheLoginScreenOpensTheLocalPage() throws Exception {
        Activity login = launch(TelephoneloginActivity.class, new Intent(RuntimeEnvironment.getApplication(), TelephoneloginActivity.class));
        // The privacy link opens WebviewActivity, which is then built from that same intent.
        login.findViewById(R.id.textso2).performClick();
        Intent open = shadowOf(login).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), open.getComponent().getClassName());
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, open).setup().get();
        WebView web = page.findViewById(R.id.webview);
        // The page loads the bundled privacy.html asset.
        assertEquals("file:///android_asset/privacy.html", shadowOf(web).getLastLoadedUrl());
        InputStream in = page.getAssets().open("privacy.html");
        // available() sizes the buffer for the whole asset, which is read in one call.
        byte[] html = new byte[in.available()];
        in.read(html);
        in.close();
        String text = new String(html, "UTF-8");
        // The asset holds the policy title and the sentence saying that logging out clears the
        // events saved on the phone.
        assertTrue(text.contains("<h1>不错过提醒助手隐私协议</h1>"));
        assertTrue(text.contains("退出登录时，手机上保存的事件会被清除。"));
        // The close button finishes the page.
        page.findViewById(R.id.close).performClick();
        assertTrue(page.isFinishing());
    }
}
