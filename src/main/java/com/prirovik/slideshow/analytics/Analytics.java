package com.prirovik.slideshow.analytics;

/**
 * The slideshow editor's named events, sent through the common analytics.
 */
public class Analytics {

    public static void onPickMusic() {
        com.quatatro.common.Analytics.logEvent("slideshow_pick_music");
    }

    public static void onPickPhoto() {
        com.quatatro.common.Analytics.logEvent("slideshow_pick_photo");
    }
}
