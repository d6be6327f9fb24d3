/*
 * Image button that tells a short tap from a press held for 200 ms. On touch down, a Timer task
 * posts to the main-thread Handler after 200 ms. That posted work marks the press as long,
 * enlarges the view by 10 percent and calls onLongPress. Any up or cancel stops the timer,
 * restores the scale and calls onRelease. A tap with no horizontal movement shows a tip instead.
 */
package com.prirovik.funimate.effect.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.quatatro.common.ui.toast.ToastHelper;
import com.prirovik.slideshow.R;

import java.util.Timer;
import java.util.TimerTask;

public class EffectView extends AppCompatImageView {
    private EffectViewCallback callback;
    private boolean longPressed;
    private int downX;
    private int upX;
    private Handler handler;
    private Timer timer;

    public EffectView(Context context) {
        super(context);
        init();
    }

    public EffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Created with no looper, so it binds to the constructing thread's looper; the timer's UI
        // work runs there.
        handler = new Handler();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                onPress();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                upX = (int) event.getX();
                onRelease();
                break;
        }

        // Always consumes the event so this view keeps getting the rest of the gesture, including
        // the up.
        return true;
    }

    private void onPress() {
        longPressed = false;
        // Stops any timer left from an earlier press so only one long-press countdown runs at a
        // time.
        cancelTimer();
        startTimer();
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void startTimer() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        longPressed = true;
                        setScaleX(1.1f);
                        setScaleY(1.1f);
                        if (callback != null) {
                            callback.onLongPress();
                        }
                    }
                });
            }
        }, 200);
    }

    private void onRelease() {
        cancelTimer();
        // X positions are compared as whole pixels, so moving a pixel or more sideways suppresses
        // the tip.
        if (!longPressed && downX == upX) {
            ToastHelper.show(R.string.effect_click_tip_text);
        }

        // Scale is reset on every release, whether or not a long press enlarged the view.
        setScaleX(1.0f);
        setScaleY(1.0f);
        if (callback != null) {
            // onRelease is called on every release, including short taps that never triggered
            // onLongPress.
            callback.onRelease();
        }
    }

    public void setEffectViewCallback(EffectViewCallback callback) {
        this.callback = callback;
    }

    public interface EffectViewCallback {
        void onLongPress();

        void onRelease();
    }
}
