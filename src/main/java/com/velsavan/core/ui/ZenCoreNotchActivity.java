/*
 * Debug screen filling a padded TextView with NotchTool's notch flag and notch height for this
 * activity.
 */
package com.velsavan.core.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.velsavan.core.NotchTool;

/**
 * Shows what NotchTool reports for this screen.
 */
public class ZenCoreNotchActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView info = new TextView(this);
        // 16 dp converted to pixels with the screen density, for example 32 px at density 2.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        info.setPadding(pad, pad, pad, pad);
        setContentView(info);
        // Posting defers the query until after the view has been attached, rather than running it
        // during onCreate.
        info.post(() -> info.setText("hasNotchScreen: " + NotchTool.hasNotchScreen(this)
                + "\nnotchHeight: " + NotchTool.getNotchHeight(this)));
    }
}
