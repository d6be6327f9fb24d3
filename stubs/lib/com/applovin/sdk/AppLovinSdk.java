// Stand-in for part of the AppLovin SDK 9.x with MAX (applovin-sdk): the real SDK needs its ad
// network, so only what the ad layer calls is kept, and requests get a plain placeholder ad.
package com.applovin.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the AppLovin SDK's AppLovinSdk (9.x): one SDK per process, started by
 * initializeSdk, with its ad service and the mediation debugger (a plain dialog listing the SDK
 * state).
 */
public class AppLovinSdk {
    public static final String VERSION = "9.15.2";

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration config);
    }

    private static AppLovinSdk instance;
    private static boolean initialized = false;

    private Context context;
    private String mediationProvider;
    private final AppLovinAdService adService = new AppLovinAdService();

    private AppLovinSdk(Context context) {
        this.context = context;
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk(context);
        } else if (context instanceof Activity) {
            instance.context = context;
        }
        return instance;
    }

    public static void initializeSdk(Context context, final SdkInitializationListener listener) {
        getInstance(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                if (listener != null) {
                    listener.onSdkInitialized(new AppLovinSdkConfiguration());
                }
            }
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public void setMediationProvider(String provider) {
        this.mediationProvider = provider;
    }

    public String getMediationProvider() {
        return mediationProvider;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }

    public void showMediationDebugger() {
        if (!(context instanceof Activity)) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("Mediation Debugger")
                .setMessage("AppLovin SDK " + VERSION + "\nmediation provider: " + mediationProvider
                        + "\ninitialized: " + initialized + "\nnetwork: " + com.applovin.impl.sdk.Placeholder.NETWORK_NAME)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
