/*
 * Reports a device as rooted when any of three checks succeeds: the build tags contain
 * "test-keys", a su binary or Superuser app exists at one of a set of fixed paths, or "which su"
 * prints a line. The checks run in that order and stop at the first hit, so the child process is
 * only started when both cheaper checks fail.
 */
package com.velsavan.core.util;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class RootUtil {
    public static boolean isDeviceRooted() {
        return checkBuildTags() || checkSuBinary() || checkWhichSu();
    }

    private static boolean checkBuildTags() {
        String tags = Build.TAGS;
        return tags != null && tags.contains("test-keys");
    }

    private static boolean checkSuBinary() {
        String[] paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
                "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    private static boolean checkWhichSu() {
        Process process = null;
        try {
            // When the which binary is absent at this path, exec throws and the catch counts the
            // check as not rooted.
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                // Any output line means which found su on its search path; no output means it did
                // not.
                return in.readLine() != null;
            }
        } catch (Throwable t) {
            return false;
        } finally {
            if (process != null) {
                // Destroying the process in finally ends the child even when reading its output
                // fails.
                process.destroy();
            }
        }
    }
}
