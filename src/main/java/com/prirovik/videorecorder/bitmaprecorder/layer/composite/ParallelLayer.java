package com.prirovik.videorecorder.bitmaprecorder.layer.composite;

import com.prirovik.videorecorder.bitmaprecorder.layer.Layer;

/**
 * Plays its layers at the same time, the first at the bottom; its duration is the longest one.
 * A layer without a duration of its own lasts as long as the group.
 */
public class ParallelLayer extends GroupLayer {

    @Override
    public int getDuration() {
        int max = duration;
        for (Layer layer : layers) {
            max = Math.max(max, layer.getDuration());
        }
        return max;
    }

    @Override
    public void render(int time, int frameRate) {
        int total = getDuration();
        for (Layer layer : layers) {
            if (layer.getDuration() <= 0) {
                layer.setDuration(total);
            }
            layer.render(Math.min(time, layer.getDuration()), frameRate);
        }
    }

    @Override
    public void deactivate() {
        for (Layer layer : layers) {
            layer.deactivate();
        }
    }
}
