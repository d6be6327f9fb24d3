package com.quatatro.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.quatatro.common.R;

/**
 * The custom transition tutorial: how per-photo transitions work. Opened from the transition editor it
 * only explains; opened with a listener it also asks to go on (a preset replaces the custom
 * transitions), and the listener hears the confirming button.
 */
public class TutorialLauncher extends Dialog {

    public interface OnConfirmListener {
        void onConfirm(View view);
    }

    private final OnConfirmListener listener;

    private TutorialLauncher(Activity activity, OnConfirmListener listener) {
        super(activity);
        this.listener = listener;
    }

    public static TutorialLauncher create(Activity activity, OnConfirmListener listener) {
        return new TutorialLauncher(activity, listener);
    }

    public static void launch(Activity activity) {
        create(activity, null).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_transition_tutorial);
        View cancel = findViewById(R.id.tutorial_cancel_tv);
        View ok = findViewById(R.id.tutorial_ok_tv);
        cancel.setVisibility(listener == null ? View.GONE : View.VISIBLE);
        cancel.setOnClickListener(v -> dismiss());
        ok.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onConfirm(v);
            }
        });
    }
}
