/*
 * Reads the default display width in pixels from the Application's WindowManager, returning 1 when
 * that service is unavailable.
 */
package com.prirovik.zenutilis;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;

public final class ScreenUtils {
    public static int getRealScreenWidth() {
        final WindowManager windowManager = (WindowManager) AppContext.getApplication().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return 1;
        }
        Point size = new Point();
        // getRealSize, available from API 17, includes system decoration areas such as the
        // navigation bar; older versions fall back to getSize.
        if (Build.VERSION.SDK_INT >= 17) {
            windowManager.getDefaultDisplay().getRealSize(size);
        } else {
            windowManager.getDefaultDisplay().getSize(size);
        }
        return size.x;
    }

    public static int getScreenWidth() {
        final WindowManager windowManager = (WindowManager) AppContext.getApplication().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return 1;
        }
        Point size = new Point();
        // getSize reports the area available to the app, which can be narrower than the physical
        // width.
        windowManager.getDefaultDisplay().getSize(size);
        return size.x;
    }
}
