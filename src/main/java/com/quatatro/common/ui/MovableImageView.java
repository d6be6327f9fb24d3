/*
 * Hands touch events of an image handle to a MoveTracker, which turns them into the listener's
 * start, move and finish calls. When no listener is set, the tracker declines and normal ImageView
 * touch handling runs.
 */
package com.quatatro.common.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image handle dragged sideways, like {@link MovableView}.
 */
public class MovableImageView extends AppCompatImageView {

    /**
     * The move listener with separate start and end callbacks.
     */
    public interface OnMoveEventListener extends MovableView.OnMoveEventListener {
        /**
         * Redeclared without a body, so implementers of this interface must supply onMoveStart.
         */
        @Override
        void onMoveStart();

        void onMoveEnd();

        @Override
        default void onMoveFinished() {
            // The tracker only ever calls onMoveFinished on up or cancel; routing it here lets
            // implementers write onMoveEnd alone.
            onMoveEnd();
        }
    }

    private final MovableView.MoveTracker tracker = new MovableView.MoveTracker();

    public MovableImageView(Context context) {
        super(context);
    }

    public MovableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MovableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnMoveEventListener(MovableView.OnMoveEventListener listener) {
        tracker.listener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return tracker.onTouchEvent(this, event) || super.onTouchEvent(event);
    }
}
