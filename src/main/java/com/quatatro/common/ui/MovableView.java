package com.quatatro.common.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A handle the user drags sideways (the ends of a trim range). It does not move itself: it reports how
 * far the finger went, and the listener answers how far the handle really moved (or refuses the move).
 */
public class MovableView extends View {

    public interface OnMoveEventListener {
        /**
         * @param dx horizontal move of the finger since the last applied move, in pixels
         * @return the move applied, or a value at or below -Integer.MAX_VALUE when it was refused
         */
        float onMove(float dx);

        default void onMoveStart() {
        }

        default void onMoveFinished() {
        }
    }

    private final MoveTracker tracker = new MoveTracker();

    public MovableView(Context context) {
        super(context);
    }

    public MovableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MovableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnMoveEventListener(OnMoveEventListener listener) {
        tracker.listener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return tracker.onTouchEvent(this, event) || super.onTouchEvent(event);
    }

    /**
     * Turns the touch events of a handle into move callbacks; shared by the movable views.
     */
    static class MoveTracker {
        OnMoveEventListener listener;
        private float lastX;

        boolean onTouchEvent(View view, MotionEvent event) {
            if (listener == null) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getRawX();
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    listener.onMoveStart();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - lastX;
                    if (dx != 0) {
                        float applied = listener.onMove(dx);
                        if (applied > -Integer.MAX_VALUE) {
                            lastX += applied;
                        }
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                    listener.onMoveFinished();
                    return true;
                default:
                    return false;
            }
        }
    }
}
