package com.prirovik.slideshow.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * A horizontal strip that tells its listener when a finger goes down, when it scrolls and when
 * the scrolling has stopped. While touched is set, the editor leaves the strip to the finger.
 */
public class BehaviorScrollView extends HorizontalScrollView {
    /** How long the scroll position must stay put before the strip counts as stopped. */
    private static final int STOP_CHECK_DELAY = 80;

    private boolean touched;
    private ScrollListener scrollListener;
    private int lastCheckedX = -1;
    private final Runnable stopCheck = this::checkStopped;

    public BehaviorScrollView(Context context) {
        super(context);
    }

    public BehaviorScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BehaviorScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isTouched() {
        return touched;
    }

    public void setTouched(boolean touched) {
        this.touched = touched;
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touched = true;
                if (scrollListener != null) {
                    scrollListener.onTouchDown(this);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touched = false;
                // A fling may still move the strip, so the stop is found by polling the position.
                scheduleStopCheck();
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollListener != null) {
            scrollListener.onScrolled(this, x, y, oldX, oldY);
        }
    }

    private void scheduleStopCheck() {
        lastCheckedX = -1;
        removeCallbacks(stopCheck);
        postDelayed(stopCheck, STOP_CHECK_DELAY);
    }

    private void checkStopped() {
        if (touched) {
            return;
        }
        int x = getScrollX();
        if (x == lastCheckedX) {
            if (scrollListener != null) {
                scrollListener.onScrollStopped(this);
            }
        } else {
            lastCheckedX = x;
            postDelayed(stopCheck, STOP_CHECK_DELAY);
        }
    }

    public interface ScrollListener {
        void onTouchDown(BehaviorScrollView view);

        void onScrollStopped(BehaviorScrollView view);

        void onScrolled(BehaviorScrollView view, int x, int y, int oldX, int oldY);
    }
}
