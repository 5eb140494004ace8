package com.tx.event;

import android.app.Activity;
import android.content.Intent;

import com.tx.event.util.SharedUtil;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts screens as the app does and destroys them after each test (so they leave the EventBus). */
public abstract class ScreenTest extends AppTest {
    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void destroyScreens() {
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
        started.clear();
    }

    /** Waits for MyApplication's device registration to keep the "openid". */
    protected static String waitForOpenid() throws Exception {
        assertTrue("device registered", settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SharedUtil.getString("openid") != null;
            }
        }));
        return SharedUtil.getString("openid");
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent) throws Exception {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        started.add(c);
        settle();
        return c.get();
    }

    /** The next screen the activity opened, skipping the system's own (e.g. the permission dialog). */
    protected static Intent next(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    protected static Class<?> nextScreen(Activity activity) throws ClassNotFoundException {
        Intent next = next(activity);
        return next == null ? null : Class.forName(next.getComponent().getClassName());
    }
}
