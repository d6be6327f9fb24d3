/*
 * Collects file, stream, settings-navigation and process-name helpers. copyFile opens the streams,
 * hands the byte loop to copyStream and closes everything through closeQuietly, while
 * deleteRecursively walks directories depth first. getProcessName tries three sources in order:
 * /proc/<pid>/cmdline, the ActivityManager's running process list, then reflection from the
 * Application. It returns the first non-empty name. The last two sources read the Application held
 * by AppContext, so AppContext.setApplication must have run first.
 */
package com.prirovik.zenutilis;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class FileUtils {
    /**
     * Null is ignored, and close failures are printed rather than thrown, so it can sit in finally
     * blocks without replacing an exception already in flight.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * dstFile must have a parent path, because getParentFile() is dereferenced; any failure,
     * including a missing source file, is rethrown as a RuntimeException.
     */
    public static void copyFile(File srcFile, File dstFile) {
        dstFile.getParentFile().mkdirs();
        FileInputStream in = null;
        FileOutputStream out = null;
        BufferedOutputStream bufout = null;
        try {
            in = new FileInputStream(srcFile);
            out = new FileOutputStream(dstFile);
            // A 1 MiB buffer collects the 1 KiB writes from copyStream into large chunks before
            // they reach the file.
            bufout = new BufferedOutputStream(out, 1024 * 1024);
            copyStream(in, bufout);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        } finally {
            closeQuietly(in);
            // Closing bufout before out flushes the buffered bytes while out is still open;
            // closing out again afterwards has no further effect.
            closeQuietly(bufout);
            closeQuietly(out);
        }
    }

    /**
     * Copies until read returns -1 and flushes at the end; neither stream is closed here, so that
     * stays with the caller.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }

    /**
     * With deleteSelf false the directory is emptied but kept, while nested directories are always
     * removed. A path naming a plain file gives null from listFiles, so nothing is deleted. Failed
     * deletes are ignored.
     */
    public static void deleteRecursively(String filePath, boolean deleteSelf) {
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        final File[] files = file.listFiles();
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                files[i].delete();
            } else if (files[i].isDirectory()) {
                // Passing true makes each subdirectory remove itself after its contents are gone.
                deleteRecursively(files[i].getAbsolutePath(), true);
            }
        }
        if (deleteSelf) {
            file.delete();
        }
    }

    /**
     * Open device settings to the allow notification permission page of given
     * application
     */
    public static void openNotificationSettings(Context context) {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= 26) {
            // android 8.0+ (SDK 26+)
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else if (Build.VERSION.SDK_INT >= 21) {
            // android 5.0-7.1 (SDK 21-25)
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        } else {
            // below android 5.0 (SDK < 21)
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
        }
        context.startActivity(intent);
    }

    /**
     * Returns "" when all three sources fail, since the reflection path starts from an empty name.
     */
    public static String getProcessName() {
        String processName = getProcessNameFromCmdline();
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }
        processName = getProcessNameFromActivityManager();
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }
        return getProcessNameViaReflection();
    }

    private static String getProcessNameFromCmdline() {
        BufferedReader mBufferedReader = null;
        try {
            // readLine stops at the first newline, and trim() strips characters up to U+0020,
            // which removes the trailing NUL bytes of the cmdline file; an empty file makes
            // readLine return null, and the resulting exception leads to "".
            File file = new File("/proc/" + android.os.Process.myPid() + "/" + "cmdline");
            mBufferedReader = new BufferedReader(new FileReader(file));
            String processName = mBufferedReader.readLine().trim();
            mBufferedReader.close();
            return processName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            closeQuietly(mBufferedReader);
        }
    }

    private static String getProcessNameFromActivityManager() {
        ActivityManager am = ((ActivityManager) AppContext.getApplication().getSystemService(Context.ACTIVITY_SERVICE));
        if (am == null) {
            return "";
        }

        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        if (processInfos == null || processInfos.size() == 0) {
            return "";
        }

        int curPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            // Matches the entry by the current pid and skips entries whose name is null.
            if (info.pid == curPid && info.processName != null) {
                return info.processName;
            }
        }
        return "";
    }

    private static String getProcessNameViaReflection() {
        String processName = "";
        try {
            Application app = AppContext.getApplication();
            // Any missing field or method, or a null anywhere along this chain, lands in the catch
            // and leaves the name as "".
            Field loadedApkField = app.getClass().getField("mLoadedApk");
            loadedApkField.setAccessible(true);
            Object loadedApk = loadedApkField.get(app);
            Field activityThreadField = loadedApk.getClass().getDeclaredField("mActivityThread");
            activityThreadField.setAccessible(true);
            Object activityThread = activityThreadField.get(loadedApk);

            Method getProcessName = activityThread.getClass().getDeclaredMethod("getProcessName");
            processName = (String) getProcessName.invoke(activityThread);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return processName;
    }
}
