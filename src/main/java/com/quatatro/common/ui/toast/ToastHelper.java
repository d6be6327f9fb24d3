package com.quatatro.common.ui.toast;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.prirovik.zenutilis.AppContext;

/**
 * Short messages to the user. A hint is shown longer, in the middle of the screen.
 */
public class ToastHelper {

    public static void show(int resId) {
        Context context = AppContext.getApplication();
        show(context.getString(resId));
    }

    public static void show(String text) {
        Toast.makeText(AppContext.getApplication(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int resId) {
        show(resId);
    }

    public static void showHint(int resId) {
        Toast toast = Toast.makeText(AppContext.getApplication(), resId, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
