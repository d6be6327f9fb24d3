package com.velsavan.core;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: wait on worker threads while the main looper runs, and read started activities. */
public final class Waits {
    private Waits() {
    }

    public static void until(String what, long timeoutMs, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * The next activity started from {@code activity}: the SDK singletons keep the activity of
     * their first start, whose instrumentation may be an earlier test's.
     */
    public static Intent nextStartedFrom(Activity activity) {
        Instrumentation instrumentation = ReflectionHelpers.getField(activity, "mInstrumentation");
        ShadowInstrumentation shadow = Shadow.extract(instrumentation);
        return ReflectionHelpers.callInstanceMethod(shadow, "getNextStartedActivity");
    }
}
