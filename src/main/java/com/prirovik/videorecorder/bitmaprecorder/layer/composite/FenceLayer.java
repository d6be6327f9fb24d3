/*
 * Draws the background layer and then, over it, a strip layer cut from the outgoing frame, both
 * attached to the same target. This layer owns the strip layer it builds. Its duration and range
 * are copied to the strips on every render, and deactivate and release pass on to both children.
 */
package com.prirovik.videorecorder.bitmaprecorder.layer.composite;

import android.graphics.Bitmap;

import com.prirovik.videorecorder.bitmaprecorder.BitmapFrame;
import com.prirovik.videorecorder.bitmaprecorder.layer.Layer;
import com.prirovik.videorecorder.bitmaprecorder.layer.basic.StripLayer;

/**
 * The background layer with the outgoing picture over it, cut into strips that close as the range
 * runs (1 = whole picture, 0 = gone).
 */
public class FenceLayer extends Layer {

    private final Layer background;
    private final StripLayer strips;

    public FenceLayer(Layer background, BitmapFrame frame, int count) {
        this.background = background;
        // count is passed straight to StripLayer as the number of strips.
        this.strips = new StripLayer(frame, count);
        setRange(1f, 0f);
    }

    public void setDirection(StripLayer.Direction direction) {
        strips.setDirection(direction);
    }

    @Override
    public void attach(Bitmap target) {
        super.attach(target);
        background.attach(target);
        strips.attach(target);
    }

    @Override
    public void render(int time, int frameRate) {
        // A background with no duration gets this layer's, so the strips and the background end
        // together.
        if (background.getDuration() <= 0) {
            background.setDuration(duration);
        }
        // These are copied every frame, so a later setRange or setDuration on this layer reaches
        // the strips.
        strips.setDuration(duration);
        strips.setRange(rangeStart, rangeEnd);
        // The order matters: the background goes first and the strips are painted over it.
        background.render(time, frameRate);
        strips.render(time, frameRate);
    }

    @Override
    public void deactivate() {
        background.deactivate();
        strips.deactivate();
    }

    @Override
    public void release() {
        background.release();
        strips.release();
    }
}
