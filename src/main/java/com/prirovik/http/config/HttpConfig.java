package com.prirovik.http.config;

import android.app.Application;

/**
 * The HTTP client's settings: the application and the key, secret, channel and device id it
 * identifies itself with, and whether it runs in debug mode.
 */
public final class HttpConfig {

    private static Application application;
    private static String appKey;
    private static String appSecret;
    private static String channel;
    private static String deviceId;
    private static boolean debug;

    private HttpConfig() {
    }

    public static synchronized void init(Application application, String appKey, String appSecret, String channel,
                                         String deviceId, boolean debug) {
        HttpConfig.application = application;
        HttpConfig.appKey = appKey;
        HttpConfig.appSecret = appSecret;
        HttpConfig.channel = channel;
        HttpConfig.deviceId = deviceId;
        HttpConfig.debug = debug;
    }
}
