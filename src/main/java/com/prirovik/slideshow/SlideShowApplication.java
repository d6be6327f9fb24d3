package com.prirovik.slideshow;

import com.prirovik.zenutilis.BaseApplication;

public class SlideShowApplication extends BaseApplication {
    public static SlideShowApplication b;

    public static SlideShowApplication getInstance() {
        return b;
    }

    @Override
    public void onCreate() {
        b = this;
        super.onCreate();
    }
}
