package com.velsavan.core.wrapper;

import android.app.Activity;
import android.util.Log;

import com.velsavan.core.LogTool;
import com.velsavan.core.NotchTool;
import com.velsavan.core.ZenApp;
import com.velsavan.core.ZenModuleManager;
import com.velsavan.core.rate.ReviewCallback;
import com.velsavan.core.util.RootUtil;

/**
 * Class with static methods for the Unity engine.
 */
public class UnityWrapper {

    /**
     * Check if current device has notch screen.
     * @param activity Android activity
     * @return True if the device has notch screen, false otherwise.
     */
    public static boolean hasNotchScreen(Activity activity)  {
        // A null activity is logged and reported as having no notch, instead of being passed on to
        // NotchTool.
        if(activity == null) {
            LogTool.e("Invoke hasNotchScreen failed with empty activity.");
            return false;
        }
        return NotchTool.hasNotchScreen(activity);
    }

    /**
     * Get notch height of the device.
     * @param activity Android activity
     * @return notch height.
     */
    public static int getNotchHeight(Activity activity) {
        // A null activity gives a height of 0, which matches the no-notch answer above.
        if(activity == null) {
            LogTool.e("Invoke getNotchHeight failed with empty activity.");
            return 0;
        }
        return NotchTool.getNotchHeight(activity);
    }

    /**
     * Set got user consent with url.
     * @param url The consent url.
     */
    public static void setGotUserConsentWithUrl(String url) {
        ZenApp.getInstance().setGotUserConsentWithUrl(url);
    }

    /**
     * Prompt the user for their consent.
     * @param gameActivity  The game activity from Unity engine.
     */
    public static void promptUserConsent(Activity gameActivity) {
        // A null activity is logged and ignored, and no consent prompt is shown.
        if (gameActivity == null) {
            LogTool.e("ZEN:", "promptUserConsent failed, gameActivity is null.", new Object[0]);
            return;
        }

        ZenApp.getInstance().promptUserConsent(gameActivity);
    }

    /**
     * Shows an in app review.
     * @param activity The Unity activity
     * @param reviewCallback Review callback when completed
     */
    public static void showInAppReviews(Activity activity, ReviewCallback reviewCallback){
        // The callback still fires on a null activity, so the caller is not left waiting for a
        // review that will not appear.
        if (activity == null) {
            Log.e("ZEN:", "showInAppReviews failed, UnityWrapper init should be called first.");
            if(reviewCallback != null) {
                reviewCallback.onComplete();
            }
            return;
        }

        // The activity is only checked here. The review request goes through ZenApp with just the
        // callback.
        ZenApp.getInstance().requestReview(reviewCallback);
    }


    /**
     * Shows debug view of different modules.
     * @param activity Unity activity.
     */
    public static void showDebugView(Activity activity){
        // Returns on null without showing anything. No callback or result reports the failure.
        if (activity == null) {
            Log.e("ZEN:", "showDebugView failed, UnityWrapper init should be called first.");
            return ;
        }

        ZenModuleManager.getInstance().showDebugView(activity);
    }

    /**
     * Check if the device is rooted.
     * @return True if the device is rooted, false otherwise.
     */
    public static boolean isDeviceRooted(){
        return RootUtil.isDeviceRooted();
    }

}
