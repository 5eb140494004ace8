package com.tx.event;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.tx.event.server.StubServer;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Base of the tests: one server stand-in for the whole run, the app pointed at it as ./start does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubServer server;

    @BeforeClass
    public static void server() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("api.server", server.url());
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
    }

    /** Runs the main looper until the condition holds (network replies arrive on it), 10 s at most. */
    protected static boolean settle(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Lets pending network replies reach the main thread. */
    protected static void settle() throws Exception {
        settle(new Callable<Boolean>() {
            int rounds;

            @Override
            public Boolean call() {
                return ++rounds > 10;
            }
        });
    }

    protected static <T extends Activity> T launch(Class<T> screen, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }
}
