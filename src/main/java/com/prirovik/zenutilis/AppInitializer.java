package com.prirovik.zenutilis;

import android.app.Application;
import android.content.pm.ApplicationInfo;

/**
 * Sets up the utilities once the application is known: logging, tagged with the package name, is on in debuggable builds.
 */
class AppInitializer {
    static void init(Application application) {
        boolean debuggable = (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        SLogger.configure(application.getPackageName(), !debuggable);
    }
}
