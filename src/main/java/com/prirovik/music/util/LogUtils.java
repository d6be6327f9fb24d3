/*
 * Forwards an event name unchanged to the shared analytics logger.
 */
package com.prirovik.music.util;

import com.quatatro.common.Analytics;

public class LogUtils {

    public static void log(String event) {
        Analytics.log(event);
    }
}
