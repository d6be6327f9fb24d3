/*
 * Writes Android log messages under a tag built as slogger/<configured tag>/nullTag. All output is
 * dropped while disabled, which is the initial state until configure passes false.
 */
package com.prirovik.zenutilis;

import android.util.Log;

/**
 * Simple logger
 */
public class SLogger {
    private static String tag;
    private static boolean disabled = true;

    public static void configure(String tag, boolean disabled) {
        SLogger.tag = tag;
        SLogger.disabled = disabled;
    }

    public static void verbose(String message) {
        if (isDisabled()) {
            return;
        }
        Log.v(buildTag(null), message);
    }

    public static void info(String str) {
        if (isDisabled()) { return; }

        Log.i(buildTag(null), str);

    }


    public static void infoFormatted(String format, Object... arguments) {
        if (isDisabled()) { return; }

        // Formatting runs only after the disabled check, so disabled logging skips its cost.
        String message = String.format(format, arguments);
        Log.i(buildTag(null), message);
    }

    public static boolean isDisabled() {
        return disabled;
    }

    private static String buildTag(String tag) {
        // SLogger.tag must be non-null by now, since its length is read; with tag "app" every call
        // yields "slogger/app/nullTag", because each caller passes null.
        StringBuilder buf = new StringBuilder("slogger/".length() + SLogger.tag.length() + 32);
        buf.append("slogger")
                .append("/")
                .append(SLogger.tag)
                .append("/")
                .append(tag == null ? "nullTag" : tag)
        ;
        return buf.toString();
    }


}
