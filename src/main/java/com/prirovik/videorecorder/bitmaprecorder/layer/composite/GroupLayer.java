package com.prirovik.videorecorder.bitmaprecorder.layer.composite;

import android.graphics.Bitmap;

import com.prirovik.videorecorder.bitmaprecorder.layer.Layer;

import java.util.ArrayList;
import java.util.List;

/**
 * A layer made of other layers, all drawn into the group's target; ParallelLayer and SequenceLayer
 * say when each one plays.
 */
public abstract class GroupLayer extends Layer {

    protected final List<Layer> layers = new ArrayList<>();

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
    public void release() {
        for (Layer layer : layers) {
            layer.release();
        }
    }
}
