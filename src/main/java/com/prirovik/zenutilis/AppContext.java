/*
 * Holds the process-wide Application in a static field; setApplication stores it and then hands it
 * to AppInitializer.init.
 */
package com.prirovik.zenutilis;

import android.app.Application;

public class AppContext {

    private static Application application;

    public static void setApplication(Application app) {
        application = app;
        AppInitializer.init(application);
    }

    public static Application getApplication() {
        return application;
    }
}
