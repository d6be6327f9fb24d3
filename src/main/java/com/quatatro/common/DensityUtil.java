/*
 * Converts dp to pixels and reads screen size, status bar height and view positions. The methods
 * without a Context read Resources.getSystem(); the overloads that take one use that context's
 * resources.
 */
package com.quatatro.common;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Screen size and dp conversions from the display metrics of the device.
 */
public class DensityUtil {

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int dpToPx(float dp) {
        // Rounds to the nearest pixel: at density 2.625, 10 dp is 26.25, plus 0.5 is 26.75, which
        // truncates to 26.
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int dp(float dp) {
        return dpToPx(dp);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int screenWidth() {
        return getScreenWidth();
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getStatusBarHeight(Context context) {
        return statusBarHeight(context.getResources());
    }

    public static int getStatusBarHeight() {
        return statusBarHeight(Resources.getSystem());
    }

    private static int statusBarHeight(Resources resources) {
        // Looks up the platform's status_bar_height dimension by name; an id of 0 means it was not
        // found, and the height is then 0.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * Left edge of the view on the screen, in pixels.
     */
    public static int getScreenX(View view) {
        // getLocationOnScreen writes x into the first slot and y into the second.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[0];
    }

    public static int getScreenY(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }
}
