package com.prirovik.slideshow.utils.toast;

import com.quatatro.common.ui.toast.ToastHelper;

/**
 * The slideshow's name for the common toast helper: one toast job, shown by ToastHelper.
 */
public class ToastUtils {

    public static void show(int resId) {
        ToastHelper.show(resId);
    }
}
