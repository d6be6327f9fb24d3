/*
 * Wraps NotchUtils notch detection with guards for a null activity, which log an error and return
 * false or 0. It also opens the notch activity on the given activity's UI thread.
 */
package com.velsavan.core;

import android.app.Activity;
import android.content.Intent;

import com.gyf.immersionbar.NotchUtils;
import com.velsavan.core.ui.ZenCoreNotchActivity;

public class NotchTool {
    public static boolean hasNotchScreen(Activity activity) {
        if (activity == null) {
            LogTool.e("Try to detect hasNotchScreen failed with empty activity.");
            return false;
        }
        boolean result = NotchUtils.hasNotchScreen(activity);
        return result;
    }

    /**
     * Returns 0 for a null activity, so callers cannot tell a missing activity from a screen
     * without a notch.
     */
    public static int getNotchHeight(Activity activity) {
        if (activity == null) {
            LogTool.e("Try to getNotchHeight failed with empty activity.");
            return 0;
        }
        int result = NotchUtils.getNotchHeight(activity);
        return result;
    }

    /**
     * There is no null guard here, unlike the two methods above. The activity is used both to post
     * to its UI thread and to start the notch screen.
     */
    public static void showNotrhActivity(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, ZenCoreNotchActivity.class);
                activity.startActivity(intent);
            }
        });
    }
}
