/*
 * Signs in through the phone, e-mail and WeChat screens against the shared server. Each test uses
 * a fresh random phone number, address or WeChat code, so accounts never collide. Helpers wait on
 * the looper for the next started screen, a kept preference, a toast or a finishing screen, and
 * they ask the server for the verification code it issued so that tests can type it. next() takes
 * each started intent off the queue and opens it through open(), so the screen is torn down after
 * the test and a later getNextStartedActivity() sees only newer starts. The tests also check
 * refusals: bad formats, an unticked agreement, wrong codes and failed WeChat answers.
 */
package com.tx.event;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tx.event.activity.AccountActivity;
import com.tx.event.activity.SetActivity;
import com.tx.event.login.MailloginActivity;
import com.tx.event.login.TelephoneloginActivity;
import com.tx.event.login.TelephonelogintwoActivity;
import com.tx.event.login.TelephoneloginthreeActivity;
import com.tx.event.util.SharedUtil;
import com.tx.event.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone, e-mail and WeChat login, each with the screen that binds a phone. */
public class LoginTest extends AppTest {
    private static final Random RANDOM = new Random();

    static String newPhone() {
        // 139 plus eight zero-padded digits from 0 to 99,999,999 makes an 11-digit number; for
        // example, 42 gives 13900000042.
        return "139" + String.format("%08d", RANDOM.nextInt(100000000));
    }

    static String newEmail() {
        // The hex form of a random int, up to 8 digits, with negative values included.
        return "u" + Integer.toHexString(RANDOM.nextInt()) + "@mail.example.com";
    }

    static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** The next screen the app starts, checked and shown as the system would show it. */
    static <T extends Activity> ActivityController<T> next(Class<T> screen) throws Exception {
        final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Peeks without taking the intent, so it is still there to take below.
                return app.peekNextStartedActivity() != null;
            }
        });
        // Takes the intent off the queue. If nothing started within 10 s, it is null and the test
        // fails on it.
        Intent intent = app.getNextStartedActivity();
        // Compares class names, so a different screen fails here before it is shown.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    static void waitFor(final String key, final String value) throws Exception {
        assertTrue(key, settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Calls value.equals, so a kept null never matches.
                return value.equals(SharedUtil.getString(key));
            }
        }));
    }

    static void waitUntilFinished(final Activity screen) throws Exception {
        assertTrue(settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        }));
    }

    static void waitForToast(final String text) throws Exception {
        assertTrue(text, settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        }));
    }

    /** Asks for a code for the phone or e-mail and waits until the server has made it. */
    static String askCode(Activity screen, final String target) throws Exception {
        ((EditText) screen.findViewById(R.id.number)).setText(target);
        screen.findViewById(R.id.getcode).performClick();
        // Polls the server until it has issued a code for this target.
        assertTrue(settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.verifyCode(target) != null;
            }
        }));
        return server.verifyCode(target);
    }

    /** Types the code, ticks the agreement where the screen has one and confirms. */
    static void confirm(Activity screen, String code, boolean agree) {
        ((EditText) screen.findViewById(R.id.code)).setText(code);
        // findViewById returns null on screens without an agreement box, and there agree has no
        // effect.
        CheckBox agreement = (CheckBox) screen.findViewById(R.id.checkbox_save);
        if (agreement != null) {
            agreement.setChecked(agree);
        }
        screen.findViewById(R.id.sure).performClick();
    }

    static String wrong(String code) {
        // Adds one modulo 10000 and pads to four digits, so a four-digit code always changes: 0420
        // gives 0421, and 9999 gives 0000.
        return String.format("%04d", (Integer.parseInt(code) + 1) % 10000);
    }

    static void signIn(Activity screen, String target) throws Exception {
        confirm(screen, askCode(screen, target), true);
    }

    static String masked(String phoneOrEmail) {
        // Keeps the first three characters and everything from index 7 on; for example,
        // 13912345678 becomes 139****5678.
        return phoneOrEmail.substring(0, 3) + "****" + phoneOrEmail.substring(7);
    }

    @Test
    public void phoneLoginFromSettings() throws Exception {
        ActivityController<SetActivity> settings = open(SetActivity.class, intent(SetActivity.class));
        // Tapping the name row while signed out opens the phone login.
        settings.get().findViewById(R.id.name).performClick();
        TelephoneloginActivity login = next(TelephoneloginActivity.class).get();
        String phone = newPhone();
        signIn(login, phone);
        waitFor("phonenumber", phone);
        // The login screen finishes once the phone number is kept.
        assertTrue(login.isFinishing());
        // A device without events of its own is not offered a merge.
        settle();
        assertNull(ShadowDialog.getLatestDialog());
        // Pausing and resuming lets the settings screen show the login that was kept while it was
        // in the background.
        settings.pause().resume();
        assertEquals(masked(phone), ((TextView) settings.get().findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void loginRefusals() throws Exception {
        MailloginActivity mail = open(MailloginActivity.class, intent(MailloginActivity.class)).get();
        ((EditText) mail.findViewById(R.id.number)).setText("user@mail");
        // This address is refused on the device with a toast at once; there is no server reply to
        // wait for.
        mail.findViewById(R.id.getcode).performClick();
        assertEquals("邮箱格式错误", ShadowToast.getTextOfLatestToast());
        TelephoneloginActivity login = open(TelephoneloginActivity.class, intent(TelephoneloginActivity.class)).get();
        ((EditText) login.findViewById(R.id.number)).setText("12345678901");
        // This number is refused at once as well, so the toast is read without settling.
        login.findViewById(R.id.getcode).performClick();
        assertEquals("电话号码错误", ShadowToast.getTextOfLatestToast());

        // A valid number gets a real code, which is used for the two refusals below.
        String code = askCode(login, newPhone());
        // With the agreement unticked, the login is refused before the code is checked.
        confirm(login, code, false);
        assertEquals("阅读并同意《不错过提醒助手隐私协议》", ShadowToast.getTextOfLatestToast());
        // A wrong code is refused with the server's message; nobody is signed in.
        confirm(login, wrong(code), true);
        waitForToast("验证码错误");
        // The screen stays open, and no phone number is kept.
        assertFalse(login.isFinishing());
        assertNull(SharedUtil.getString("phonenumber"));
    }

    @Test
    public void emailLoginWithoutPhoneGoesOnToBindOne() throws Exception {
        TelephoneloginActivity phoneLogin = open(TelephoneloginActivity.class, intent(TelephoneloginActivity.class)).get();
        // The e-mail link on the phone login opens the e-mail screen.
        phoneLogin.findViewById(R.id.maillogin).performClick();
        MailloginActivity mail = next(MailloginActivity.class).get();
        String email = newEmail();
        String code = askCode(mail, email);
        // A wrong code is refused with the server's message; no screen opens, nothing is kept.
        confirm(mail, wrong(code), true);
        waitForToast("验证码错误");
        assertFalse(mail.isFinishing());
        // Nothing has started since next() took the e-mail screen's intent.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // emainl is the preference key the app uses for the address.
        assertNull(SharedUtil.getString("emainl"));
        assertNull(SharedUtil.getString("phonenumber"));
        confirm(mail, code, true);
        // A new address has no phone, so a correct code leads to the bind screen, with the address
        // as an extra.
        TelephoneloginthreeActivity bind = next(TelephoneloginthreeActivity.class).get();
        assertEquals(email, bind.getIntent().getStringExtra("emainl"));
        assertTrue(mail.isFinishing());
        String phone = newPhone();
        signIn(bind, phone);
        waitUntilFinished(bind);
        assertEquals(phone, SharedUtil.getString("phonenumber"));
        assertEquals(email, SharedUtil.getString("emainl"));

        // The e-mail now belongs to the phone's account: the next e-mail login signs straight in.
        SharedUtil.putString("phonenumber", null);
        SharedUtil.putString("emainl", null);
        MailloginActivity again = open(MailloginActivity.class, intent(MailloginActivity.class)).get();
        signIn(again, email);
        waitFor("phonenumber", phone);
        assertEquals(email, SharedUtil.getString("emainl"));
        assertTrue(again.isFinishing());
        // No bind screen is started this time.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The answer to the app's SendAuth request as WeChat hands it to WXEntryActivity. */
    static Intent fromWeChat(int errCode, String code) {
        // A response as WeChat returns it: the code, the error code, and the state string the
        // request sent.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "diandi_wx_login";
        Bundle bundle = new Bundle();
        // The response fields go into the bundle under the SDK's own keys.
        resp.toBundle(bundle);
        // The content string carries the app's WeChat app id.
        String content = "weixin://sendresp?appid=" + WXEntryActivity.WX_APP_ID;
        String weChat = ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME;
        // Marks the intent as a message from the WeChat package at the SDK version in use, with
        // the content and CHECK_SUM extras alongside.
        return intent(WXEntryActivity.class).putExtras(bundle)
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
                .putExtra(ConstantsAPI.SDK_VERSION, Build.SDK_INT)
                .putExtra(ConstantsAPI.APP_PACKAGE, weChat)
                .putExtra(ConstantsAPI.CONTENT, content)
                .putExtra(ConstantsAPI.CHECK_SUM, com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, weChat));
    }

    @Test
    public void weChatLoginWithoutPhoneBindsOneThenSignsStraightIn() throws Exception {
        // A random code, so the server treats it as a WeChat user it has not seen before.
        String code = "code" + RANDOM.nextInt(Integer.MAX_VALUE);
        // ERR_OK with a code is a granted login. The entry screen finishes and, for a user without
        // a phone, starts the bind screen.
        WXEntryActivity weChat = open(WXEntryActivity.class, fromWeChat(BaseResp.ErrCode.ERR_OK, code)).get();
        TelephonelogintwoActivity bind = next(TelephonelogintwoActivity.class).get();
        assertTrue(weChat.isFinishing());
        // The bind screen receives the openid, user name and head image URL as extras.
        String openid = bind.getIntent().getStringExtra("openids");
        assertTrue(bind.getIntent().getStringExtra("username").startsWith("微信用户"));
        String phone = newPhone();
        signIn(bind, phone);
        waitUntilFinished(bind);
        assertEquals(phone, SharedUtil.getString("phonenumber"));
        assertEquals(openid, SharedUtil.getString("openids"));
        assertEquals(bind.getIntent().getStringExtra("headimgurl"), SharedUtil.getString("headimgurl"));

        // Signed out, the same WeChat user now signs straight in to the phone's account.
        SharedUtil.putString("phonenumber", null);
        SharedUtil.putString("openids", null);
        // Opened before the second WeChat answer so that it is on screen when the login lands; its
        // label is checked at the end.
        AccountActivity account = open(AccountActivity.class, intent(AccountActivity.class)).get();
        // The same code again: this user now has a phone, so no bind screen is started.
        open(WXEntryActivity.class, fromWeChat(BaseResp.ErrCode.ERR_OK, code));
        waitFor("phonenumber", phone);
        assertEquals(openid, SharedUtil.getString("openids"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("已绑定", ((TextView) account.findViewById(R.id.icontext3)).getText().toString());
    }

    @Test
    public void weChatAnswersOtherThanAGrantSignNobodyIn() throws Exception {
        // A cancel finishes the screen at once.
        WXEntryActivity cancelled = open(WXEntryActivity.class, fromWeChat(BaseResp.ErrCode.ERR_USER_CANCEL, null)).get();
        assertTrue(cancelled.isFinishing());
        // An intent without any of the SDK's extras also just finishes.
        WXEntryActivity notWeChat = open(WXEntryActivity.class, intent(WXEntryActivity.class)).get();
        assertTrue(notWeChat.isFinishing());
        // WeChat's sign-in API refuses the code.
        WXEntryActivity refused = open(WXEntryActivity.class, fromWeChat(BaseResp.ErrCode.ERR_OK, "")).get();
        // Reported with the network fault toast; the screen still finishes, and no bind screen
        // starts.
        waitForToast("网络故障");
        assertTrue(refused.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(SharedUtil.getString("openids"));
    }
}
