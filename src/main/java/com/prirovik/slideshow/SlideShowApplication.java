/*
 * Keeps the running application object in a static field, set in onCreate before the base class's
 * own setup runs.
 */
package com.prirovik.slideshow;

import com.prirovik.zenutilis.BaseApplication;

public class SlideShowApplication extends BaseApplication {
    public static SlideShowApplication instance;

    public static SlideShowApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
    }
}
