/*
 * Base screen that sends usage events to Analytics and paints the window background and status bar
 * from colour resources.
 */
package com.quatatro.common;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

/**
 * Base of the app's screens: usage events and the window colours.
 */
public class BaseAppCompatActivity extends AppCompatActivity {

    public void logEvent(String event) {
        Analytics.logEvent(event);
    }

    public void setStatusBarColor(int colorRes) {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, colorRes));
    }

    public int getColorCompat(int colorRes) {
        return ContextCompat.getColor(this, colorRes);
    }

    /**
     * The decor view and the status bar take the same resource, which must name a colour because
     * the status bar reads it with getColor.
     */
    public void setBackgroundRes(int colorRes) {
        getWindow().getDecorView().setBackgroundResource(colorRes);
        setStatusBarColor(colorRes);
    }
}
