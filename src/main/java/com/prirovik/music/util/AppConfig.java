/*
 * Process-wide singleton that holds the application, app credentials, channel, device id, debug
 * flag, token and playback settings behind static accessors. init fills these fields and passes
 * the same values on to HttpConfig. Until init runs, the getters return null or false.
 */
package com.prirovik.music.util;

import android.app.Application;

import com.prirovik.http.config.HttpConfig;

import java.util.List;

public class AppConfig {
    private Application application;

    private String appKey;
    private String appSecret;
    private String channel;
    private String token;
    private String deviceId;
    private boolean debug;

    private boolean autoPlay = true;
    private boolean playing = false;
    private List<Integer> ids = null;

    private static AppConfig instance;

    private AppConfig() {

    }

    /**
     * Being synchronized, the lazy creation makes at most one instance even when first called from
     * several threads; every static accessor goes through it.
     */
    public synchronized static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public static void init(Application application, String appKey, String appSecret, String channel, String deviceId, boolean debug) {
        getInstance().application = application;
        getInstance().appKey = appKey;
        getInstance().appSecret = appSecret;
        getInstance().channel = channel;
        getInstance().deviceId = deviceId;
        getInstance().debug = debug;

        HttpConfig.init(application, appKey, appSecret, channel, deviceId, debug);
    }

    public static Application getApplication() {
        return getInstance().application;
    }

    public static String getAppSecret() {
        return getInstance().appSecret;
    }

    public static String getChannel() {
        return getInstance().channel;
    }

    public static boolean isDebug() {
        return getInstance().debug;
    }

    public static void setAutoPlay(boolean autoPlay) {
        getInstance().autoPlay = autoPlay;
    }

    public static boolean isPlaying() {
        return getInstance().playing;
    }

    public static List<Integer> getIds() {
        return getInstance().ids;
    }

    public static void setToken(String token) {
        getInstance().token = token;
    }
}
