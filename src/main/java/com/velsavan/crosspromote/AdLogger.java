package com.velsavan.crosspromote;

import com.velsavan.core.LogTool;

/**
 * The cross-promotion's log, through the SDK's LogTool (silent in production).
 */
public class AdLogger {
    public static void debug(String tag, String message) {
        LogTool.d(tag, message);
    }

    public static void error(String tag, String message) {
        LogTool.e(tag, "%s", message);
    }
}
