package com.prirovik.zenutilis.log;

import android.util.Log;

import com.prirovik.zenutilis.StackTraceUtils;

/**
 * Reports a caught error that the app goes on from: its whole cause chain goes to the error log.
 */
public class ErrorReporter {
    private static final String TAG = "ErrorReporter";

    public static void report(Throwable throwable) {
        if (throwable == null) {
            return;
        }
        Log.e(TAG, StackTraceUtils.getFullStackTrace(throwable));
    }
}
