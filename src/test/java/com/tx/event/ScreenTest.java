package com.tx.event;

import android.app.Activity;
import android.content.Intent;

import static org.robolectric.Shadows.shadowOf;

/** Reads the next screen a screen opened, as the system would show it. */
public abstract class ScreenTest extends AppTest {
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
