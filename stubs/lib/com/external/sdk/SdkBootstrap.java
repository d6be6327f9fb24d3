// Stand-in for the start-up entry point of an outside SDK that the ad layer starts from
// AdManager.init (its maker and library are not served by any registry). It keeps what a start
// needs: the application context, started once.
package com.external.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class SdkBootstrap {
    private static Context appContext;

    private SdkBootstrap() {
    }

    public static synchronized void init(Activity activity) {
        if (appContext != null || activity == null) {
            return;
        }
        appContext = activity.getApplicationContext();
        Log.i("SdkBootstrap", "started for " + appContext.getPackageName());
    }
}
