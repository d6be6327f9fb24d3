/*
 * Tracks whether the app is in the foreground by counting activities between their start and stop
 * callbacks, and posts a message on the default EventBus when any activity is resumed or
 * destroyed. Starts add one to the count and stops take one away. When the count drops to zero the
 * app is marked as in the background. currentActivity holds the most recently resumed activity
 * until that same activity is destroyed.
 */
package com.velsavan.ad;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.velsavan.core.LogTool;
import com.velsavan.ad.message.ActivityDestroyedMessage;
import com.velsavan.ad.message.ActivityResumedMessage;

import org.greenrobot.eventbus.EventBus;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Started minus stopped activities. It goes up by one in onActivityStarted and down by one in
     * onActivityStopped.
     */
    private int startedCount = 0;
    /**
     * Starts as true, so the app counts as in the foreground before any callback arrives.
     */
    private boolean foreground = true;
    private Activity currentActivity = null;

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        LogTool.e("ZAD:Lifecycle ->", activity + " : " + activity.getClass().getName() + " : onActivityStarted");
        startedCount++;
        if (!foreground) {
            foreground = true;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        LogTool.e("ZAD:Lifecycle ->", activity + " : " + activity.getClass().getName() + " : onActivityResumed");
        EventBus.getDefault().post(new ActivityResumedMessage(activity));
        // Set after the resume message is posted, so EventBus subscribers that run synchronously
        // still see the previous value here.
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        LogTool.e("ZAD:Lifecycle ->", activity + " : " + activity.getClass().getName() + " : onActivityPaused");

    }

    @Override
    public void onActivityStopped(Activity activity) {
        LogTool.e("ZAD:Lifecycle ->", activity + " : " + activity.getClass().getName() + " : onActivityStopped");
        startedCount--;
        // During a switch from activity A to activity B, Android starts B before it stops A. The
        // count goes 1 → 2 → 1 and never reaches zero, so only leaving the last visible activity
        // marks the app as in the background.
        if (!hasStartedActivities()) {
            foreground = false;

            LogTool.e("ZAD:Lifecycle ->", "App was in background.");
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        LogTool.e("ZAD:Lifecycle ->", activity + " : onActivityDestroyed");
        EventBus.getDefault().post(new ActivityDestroyedMessage(activity));
        // This is an identity comparison, so destroying any activity other than the last resumed
        // one leaves the reference unchanged.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    private boolean hasStartedActivities() {
        return (startedCount > 0);
    }
}
