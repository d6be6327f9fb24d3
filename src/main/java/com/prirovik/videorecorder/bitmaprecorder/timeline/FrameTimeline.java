package com.prirovik.videorecorder.bitmaprecorder.timeline;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.prirovik.videorecorder.bitmaprecorder.frame.effect.FrameEffect;
import com.prirovik.videorecorder.bitmaprecorder.timeline.track.FrameSource;

import java.util.ArrayList;
import java.util.List;

/**
 * A clip's frames over time (milliseconds) with the effects laid over parts of it: at each time
 * the frame is drawn and then every effect whose part holds the time changes it, in the order
 * they were added.
 */
public class FrameTimeline {

    private int duration;
    private FrameSource source;
    private final List<FrameEffect> effects = new ArrayList<>();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect dst = new Rect();
    private Canvas canvas;
    private Bitmap canvasTarget;

    /** milliseconds */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public void setSource(FrameSource source) {
        this.source = source;
    }

    public FrameSource getSource() {
        return source;
    }

    public synchronized void addEffect(FrameEffect effect) {
        effects.add(effect);
    }

    public synchronized List<FrameEffect> getEffects() {
        return new ArrayList<>(effects);
    }

    /**
     * Ends the editing of the latest effect: an effect left with no time of its own (released
     * where it started) is dropped.
     */
    public synchronized void finish() {
        for (int i = effects.size() - 1; i >= 0; i--) {
            FrameEffect effect = effects.get(i);
            if (effect.getEnd() <= effect.getStart()) {
                effects.remove(i).release();
            }
        }
    }

    /**
     * Draws the frame at time into target. Returns true when time is past the end.
     */
    public boolean render(Bitmap target, int time) {
        if (time >= duration || source == null) {
            return true;
        }
        Bitmap frame = source.bitmapAt(time);
        if (frame != null) {
            if (canvasTarget != target) {
                canvas = new Canvas(target);
                canvasTarget = target;
            }
            if (frame.getWidth() == target.getWidth() && frame.getHeight() == target.getHeight()) {
                canvas.drawBitmap(frame, 0, 0, paint);
            } else {
                dst.set(0, 0, target.getWidth(), target.getHeight());
                canvas.drawBitmap(frame, null, dst, paint);
            }
        }
        for (FrameEffect effect : getEffects()) {
            if (effect.isActive(time)) {
                effect.apply(target, time, source);
            }
        }
        return false;
    }

    public synchronized void release() {
        for (FrameEffect effect : effects) {
            effect.release();
        }
        effects.clear();
    }
}
