package com.prirovik.videorecorder.bitmaprecorder.layer.composite;

import android.graphics.Bitmap;

import com.prirovik.videorecorder.bitmaprecorder.layer.Layer;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays its layers one after another; its duration is theirs added up.
 */
public class SequenceLayer extends Layer {

    protected final List<Layer> layers = new ArrayList<>();
    private Layer active;

    public void addLayer(Layer layer) {
        if (target != null) {
            layer.attach(target);
        }
        layers.add(layer);
    }

    @Override
    public void attach(Bitmap target) {
        super.attach(target);
        for (Layer layer : layers) {
            layer.attach(target);
        }
    }

    @Override
    public int getDuration() {
        int total = 0;
        for (Layer layer : layers) {
            total += layer.getDuration();
        }
        return total;
    }

    @Override
    public void render(int time, int frameRate) {
        if (layers.isEmpty()) {
            return;
        }
        int start = 0;
        Layer current = layers.get(layers.size() - 1);
        int currentStart = getDuration() - current.getDuration();
        for (Layer layer : layers) {
            int end = start + layer.getDuration();
            if (time < end) {
                current = layer;
                currentStart = start;
                break;
            }
            start = end;
        }
        if (active != null && active != current) {
            active.deactivate();
        }
        active = current;
        current.render(time - currentStart, frameRate);
    }

    @Override
    public void deactivate() {
        if (active != null) {
            active.deactivate();
            active = null;
        }
    }

    @Override
    public void release() {
        for (Layer layer : layers) {
            layer.release();
        }
    }
}
