package com.prirovik.slideshow.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The playhead over a trim strip: a thin line at progress / duration of the width. A finger on
 * the line drags it, but only inside the selected range [rangeStart, rangeEnd]; a drag reports the
 * new time through onSeek. A finger elsewhere is left to the views beneath (the strip). Times are
 * in ms.
 */
public class PlayTrackView extends View {

    public interface PlayTrackListener {
        void onDragStart();

        void onSeek(int progress);

        void onDragEnd();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float lineWidth;
    private final float touchRadius;
    private PlayTrackListener listener;
    private int duration;
    private int progress;
    private int rangeStart;
    private int rangeEnd = -1;
    private boolean edgeEnable;
    private boolean dragging;

    public PlayTrackView(Context context) {
        this(context, null);
    }

    public PlayTrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        lineWidth = 3 * getResources().getDisplayMetrics().density;
        touchRadius = 12 * getResources().getDisplayMetrics().density;
        paint.setColor(Color.WHITE);
    }

    public void setOnPlayTrackListener(PlayTrackListener listener) {
        this.listener = listener;
    }

    /**
     * Without edges the track is inset by the line width on both sides, so the line stays whole
     * at 0 and at the duration.
     */
    public void setEdgeEnable(boolean edgeEnable) {
        this.edgeEnable = edgeEnable;
        invalidate();
    }

    public void setDuration(int duration) {
        this.duration = duration;
        rangeStart = 0;
        rangeEnd = duration;
        invalidate();
    }

    public void setRange(int start, int end) {
        rangeStart = start;
        rangeEnd = end;
        if (progress < start || progress > end) {
            progress = start;
        }
        invalidate();
    }

    public void setProgress(int progress) {
        // The drag owns the line while it lasts.
        if (dragging) {
            return;
        }
        this.progress = Math.max(0, duration > 0 ? Math.min(progress, duration) : progress);
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Back to the start of the range.
     */
    public void reset() {
        dragging = false;
        progress = rangeStart;
        invalidate();
    }

    private float inset() {
        return edgeEnable ? 0 : lineWidth;
    }

    private float timeToX(int time) {
        float track = getWidth() - 2 * inset();
        return duration > 0 ? inset() + track * time / duration : inset();
    }

    private int xToTime(float x) {
        float track = getWidth() - 2 * inset();
        if (track <= 0 || duration <= 0) {
            return 0;
        }
        int time = (int) ((x - inset()) / track * duration);
        int end = rangeEnd < 0 ? duration : rangeEnd;
        return Math.max(rangeStart, Math.min(time, end));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (duration <= 0) {
            return;
        }
        float x = timeToX(progress);
        canvas.drawRect(x - lineWidth / 2, 0, x + lineWidth / 2, getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (duration <= 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (Math.abs(event.getX() - timeToX(progress)) > touchRadius) {
                    return false;
                }
                dragging = true;
                if (listener != null) {
                    listener.onDragStart();
                }
                seekToX(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                seekToX(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                seekToX(event.getX());
                dragging = false;
                if (listener != null) {
                    listener.onDragEnd();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void seekToX(float x) {
        int time = xToTime(x);
        if (time != progress) {
            progress = time;
            invalidate();
            if (listener != null) {
                listener.onSeek(time);
            }
        }
    }
}
