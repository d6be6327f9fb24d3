package com.prirovik.videorecorder.bitmaprecorder.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * A piece of a recording, drawn into the recorder's source bitmap (the target given to attach).
 * Its time runs from 0 to its duration (milliseconds). setRange gives the value that the
 * animation runs through over that time, from start to end; what the value means is up to the
 * layer.
 */
public abstract class Layer {

    protected Bitmap target;
    protected Canvas canvas;

    /** milliseconds */
    protected int duration;

    protected float rangeStart = 0f;
    protected float rangeEnd = 1f;

    public void attach(Bitmap target) {
        this.target = target;
        this.canvas = new Canvas(target);
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setRange(float start, float end) {
        this.rangeStart = start;
        this.rangeEnd = end;
    }

    /**
     * The range value at time: rangeStart at 0, rangeEnd at the duration. A layer without a
     * duration stays at rangeStart.
     */
    protected float valueAt(int time) {
        if (duration <= 0) {
            return rangeStart;
        }
        float t = Math.max(0f, Math.min(1f, (float) time / duration));
        return rangeStart + (rangeEnd - rangeStart) * t;
    }

    /** draws the frame at time into the target */
    public abstract void render(int time, int frameRate);

    /** the layer is no longer on screen: what it loaded for its frames may go */
    public void deactivate() {
    }

    public void release() {
        deactivate();
    }
}
