package com.prirovik.zenutilis;

import android.app.Application;
import android.content.Context;

/**
 * The application base of the utilities: holds the running application for code that has no context of its own.
 */
public class BaseApplication extends Application {
    public static BaseApplication instance;
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = this;
        AppContext.setApplication(this);
    }
}
