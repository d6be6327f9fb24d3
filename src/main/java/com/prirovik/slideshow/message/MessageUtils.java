package com.prirovik.slideshow.message;

import com.quatatro.common.ui.toast.ToastHelper;

/**
 * Short messages to the user, shown as a toast through the common toast helper.
 */
public class MessageUtils {

    public static void show(String message) {
        ToastHelper.show(message);
    }
}
