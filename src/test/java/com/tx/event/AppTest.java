/*
 * Sets up the shared base for the tests. One StubServer is started once per JVM, and system
 * properties point the app's API address and HTTP proxy at it. Helpers pump the Robolectric main
 * looper until a condition holds, and they open screens whose controllers are torn down after
 * every test. failing() swaps the field of the ApiService singleton for a proxy that errors on the
 * named calls, and reconnect() puts the saved real service back after the test. serverEvent()
 * writes an event on the server through the same two API calls, so a test can start from data
 * already held on the server.
 */
package com.tx.event;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.tx.event.api.ApiService;
import com.tx.event.api.ApiRetrofit;
import com.tx.event.server.StubServer;
import com.tx.event.util.SharedUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import rx.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the tests: one server stand-in for the whole run, the app pointed at it as ./start does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static, so it lasts across test classes in one JVM; server() starts it only while it is
     * null.
     */
    protected static StubServer server;
    /**
     * Controllers opened by open() during the current test; closeScreens() empties it after each
     * test.
     */
    private static final List<ActivityController<?>> OPEN = new ArrayList<ActivityController<?>>();
    /**
     * The real ApiService saved by failing(). It is non-null only while a test runs with failing
     * calls, and reconnect() sets it back to null.
     */
    private static ApiService connected;

    @BeforeClass
    public static void server() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("api.server", server.url());
            // http.proxyHost and http.proxyPort are the standard JVM proxy properties, so HTTP
            // clients that honor them send their requests to the server's port on the loopback
            // address.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
    }

    /** Runs the main looper until the condition holds (network replies arrive on it), 10 s at most. */
    protected static boolean settle(Callable<Boolean> done) throws Exception {
        // 200 rounds with a 50 ms sleep between checks give the 10 s ceiling. The condition is
        // checked after each idle, so a condition that is already true returns after one idle pass
        // without sleeping.
        for (int i = 0; i < 200; i++) {
            // Runs the tasks queued on the main looper, where network callbacks are posted, before
            // the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        // Callers decide what a timeout means: some wrap this in assertTrue, others ignore the
        // result.
        return false;
    }

    /** Lets pending network replies reach the main thread. */
    protected static void settle() throws Exception {
        settle(new Callable<Boolean>() {
            int rounds;

            @Override
            public Boolean call() {
                // Becomes true on the 11th check, so this idles the looper 11 times with 10 sleeps
                // between them, about half a second, whatever is pending.
                return ++rounds > 10;
            }
        });
    }

    /** Builds and shows a screen; it is destroyed after the test, so it leaves the event bus. */
    protected static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) throws Exception {
        // setup() takes the activity through create, start, resume and visible before settle()
        // lets its startup requests answer.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        // Recorded before settling, so the screen is torn down even if a later step of the test
        // fails.
        OPEN.add(controller);
        settle();
        return controller;
    }

    /**
     * Same as open() but returns the activity; the controller still goes into OPEN for teardown.
     */
    protected static <T extends Activity> T launch(Class<T> screen, Intent intent) throws Exception {
        return open(screen, intent).get();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : OPEN) {
            // Each controller goes through pause, stop and destroy in the order it was opened, so
            // its onDestroy work runs before the next test.
            controller.pause().stop().destroy();
        }
        OPEN.clear();
    }

    @After
    public void reconnect() throws Exception {
        // Runs after every test; it does nothing unless failing() swapped the service during this
        // test.
        if (connected != null) {
            api(connected);
            connected = null;
        }
    }

    /** The named calls of ApiService fail as on a lost connection, until the test ends. */
    protected static void failing(final String... calls) throws Exception {
        // Saves the current service so the proxy can delegate to it and reconnect() can restore
        // it.
        connected = ApiRetrofit.getInstance().getApiService();
        api((ApiService) Proxy.newProxyInstance(ApiService.class.getClassLoader(), new Class<?>[]{ApiService.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // Matches by method name only, so every overload of a named call fails.
                        // Other calls pass through to the saved service with the same arguments.
                        return Arrays.asList(calls).contains(method.getName())
                                ? Observable.error(new IOException("connection lost")) : method.invoke(connected, args);
                    }
                }));
    }

    private static void api(ApiService api) throws Exception {
        // Writes the private apiService field of the ApiRetrofit singleton by reflection, so code
        // that reads the service from ApiRetrofit afterwards gets the one passed in.
        Field field = ApiRetrofit.class.getDeclaredField("apiService");
        field.setAccessible(true);
        field.set(ApiRetrofit.getInstance(), api);
    }

    /** Waits for MyApplication's device registration to keep the "openid". */
    protected static String waitForOpenid() throws Exception {
        // Fails the test if no openid is kept within the 10 s limit of settle().
        assertTrue("device registered", settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SharedUtil.getString("openid") != null;
            }
        }));
        return SharedUtil.getString("openid");
    }

    /** Keeps an event on the server under owner as the add screen does (signEncode, then addEvent); returns its id. */
    protected static String serverEvent(String owner, String name, String label, Calendar when, int advanceDays,
                                        int repeatDays, int clock) {
        ApiService api = ApiRetrofit.getInstance().getApiService();
        // A fresh random id on each call, so events made by different tests never share an id on
        // the server.
        String id = UUID.randomUUID().toString();
        // The server's time format: for example, at(2, 10, 0) becomes the day after tomorrow as
        // yyyy-MM-dd 10:00:00.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(when.getTime());
        // First call: the info of its reply is the signature the second call needs. Both calls
        // pass the same event fields, and blocking on first() makes each call wait for its reply.
        String sign = api.addeventsin(owner, id, name, time, repeatDays, "天", advanceDays, "天", 0, 0, label, "", null,
                null, null, "solar", clock, 0).toBlocking().first().getInfo();
        // A reply code of 1 counts as accepted; any other code fails the test.
        assertEquals(1, api.addevent(sign, owner, id, name, time, repeatDays, "天", advanceDays, "天", 0, 0,
                label, "", null, null, null, "solar", clock, 0).toBlocking().first().getCode());
        return id;
    }
}
