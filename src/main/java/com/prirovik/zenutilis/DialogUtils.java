/*
 * Wraps Dialog show and dismiss so that any Exception they throw, including from a null dialog, is
 * ignored.
 */
package com.prirovik.zenutilis;

import android.app.Dialog;

public class DialogUtils {
    public static void dismissSafely(Dialog dialog) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
        }
    }

    public static void showSafely(Dialog dialog) {
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }
}
