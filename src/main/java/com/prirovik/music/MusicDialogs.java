package com.prirovik.music;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

/**
 * Dialogs of the music picker.
 */
public class MusicDialogs {

    /**
     * Asks whether the chosen track replaces the music already set. "Replace" closes the dialog
     * and calls onOk; "Cancel" only closes it. Returns null when the activity is going away.
     */
    public static Dialog createConfirmDialog(Activity activity, final View.OnClickListener onOk) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.music_dialog_confirm);
        dialog.findViewById(R.id.music_confirm_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.music_confirm_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (onOk != null) {
                    onOk.onClick(v);
                }
            }
        });
        return dialog;
    }
}
