/*
 * Provides static wrappers around android.util.Log and a helper that shares a log file through a
 * chooser. Every logging method first asks the ZenApp singleton whether it is in production and,
 * if so, returns without logging. ZenApp starts with its production flag set to true, so nothing
 * is logged until ZenApp.init is called with false. Calls with a null tag, message or format are
 * dropped without output. Overloads that take no tag write under TAG.
 */
package com.velsavan.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import com.velsavan.core.util.Utils;

import java.io.File;

public class LogTool {
    public static final String TAG = "ZEN:";
    public static final String ZEN_LOCAL_SETTING = "zen_local_setting";
    /**
     * Looked up at the root of external storage by shareLog.
     */
    private static final String fileName = "zen_log.txt";

    public static void e(String message) {
        if (ZenApp.getInstance().getIsProduction()) {
            return;//nothing gonna happen
        }
        if (message == null) {
            return;
        }
        Log.e(TAG, message);
    }

    /**
     * The format and arguments are combined by Utils.formatString, and the result is logged under
     * TAG.
     */
    public static void e(String format, Object... args) {
        if (ZenApp.getInstance().getIsProduction()) {
            return;//nothing gonna happen
        }
        if (format == null) {
            return;
        }
        Log.e(TAG, Utils.formatString(format, args));
    }

    public static void e(String tag, String format, Object... args) {
        if (ZenApp.getInstance().getIsProduction()) {
            return;//nothing gonna happen
        }

        if (tag == null || format == null) {
            return;
        }
        Log.e(tag, Utils.formatString(format, args));
    }

    /**
     * A call with exactly two strings binds to this fixed-arity overload, so w("A", "B") logs "B"
     * under tag "A" rather than treating "A" as a format. The same holds for i and d.
     */
    public static void w(String tag, String message) {
        if (ZenApp.getInstance().getIsProduction()) {
            return;//nothing gonna happen
        }
        if (tag == null || message == null) {
            return;
        }

        Log.w(tag, message);
    }

    /**
     * Reached with a single string or with extra arguments; the text goes under TAG.
     */
    public static void w(String format, Object... args) {
        if (ZenApp.getInstance().getIsProduction()) {
            return;//nothing gonna happen
        }
        if (format == null) {
            return;
        }
        Log.w(TAG, Utils.formatString(format, args));
    }

    public static void w(String tag, String format, Object... args) {
        if (ZenApp.getInstance().getIsProduction()) {
            return;//nothing gonna happen
        }

        if (tag == null || format == null) {
            return;
        }
        Log.w(tag, Utils.formatString(format, args));
    }

    public static void i(String tag, String message) {
        if (ZenApp.getInstance().getIsProduction()) {
            return;//nothing gonna happen
        }
        if (tag == null || message == null) {
            return;
        }

        Log.i(tag, message);
    }

    public static void i(String format, Object... args) {
        if (ZenApp.getInstance().getIsProduction()) {
            return;//nothing gonna happen
        }
        if (format == null) {
            return;
        }
        Log.i(TAG, Utils.formatString(format, args));
    }

    public static void i(String tag, String format, Object... args) {
        if (ZenApp.getInstance().getIsProduction()) {
            return;//nothing gonna happen
        }

        if (tag == null || format == null) {
            return;
        }
        Log.i(tag, Utils.formatString(format, args));
    }

    public static void d(String tag, String message) {
        if (ZenApp.getInstance().getIsProduction()) {
            return;//nothing gonna happen
        }

        if (tag == null || message == null) {
            return;
        }

        Log.d(tag, message);
    }

    public static void d(String format, Object... args) {
        if (ZenApp.getInstance().getIsProduction()) {
            return;//nothing gonna happen
        }

        if (format == null) {
            return;
        }
        Log.d(TAG, Utils.formatString(format, args));
    }

    public static void d(String tag, String format, Object... args) {
        if (ZenApp.getInstance().getIsProduction()) {
            return;//nothing gonna happen
        }

        if (tag == null || format == null) {
            return;
        }
        Log.d(tag, Utils.formatString(format, args));
    }

    /**
     * Only a tag-and-message form exists for verbose logging.
     */
    public static void v(String tag, String message) {
        if (ZenApp.getInstance().getIsProduction()) {
            return;//nothing gonna happen
        }

        if (tag == null || message == null) {
            return;
        }
        Log.v(tag, message);
    }

    private static void checkFileUriExposure() {
        if (Build.VERSION.SDK_INT >= 18) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
    }

    /**
     * Does nothing for a null activity. If the log file is missing, the user sees a toast instead
     * of a chooser.
     */
    public static void shareLog(Activity activity) {
        if (activity == null) {
            return;
        }
        final File file =  new File(Environment.getExternalStorageDirectory(), fileName);
        if (file.exists()) {
            checkFileUriExposure();
            Intent intent = new Intent(Intent.ACTION_SEND);
            // A wildcard type lets any app that accepts SEND show up in the chooser.
            intent.setType("*/*");
            // The file is shared as a raw file Uri, which is why the VM policy is reset just
            // before this.
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            intent.putExtra(Intent.EXTRA_SUBJECT, "shareLog");
            // NEW_TASK lets the chooser open in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(Intent.createChooser(intent, "shareLog"));
        } else {
            Toast.makeText(activity, "Log file does not exists.", Toast.LENGTH_LONG).show();
        }
    }
}
