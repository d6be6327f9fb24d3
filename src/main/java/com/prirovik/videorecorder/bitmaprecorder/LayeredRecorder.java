/*
 * FrameSink that plays a list of layers back to back over the recorder's source bitmap. The total
 * duration is the sum of the layer durations; render maps a global time to the layer covering it
 * and a time local to that layer, deactivating the previous layer when playback moves on. close
 * releases every layer and filter and empties the layer list.
 */
package com.prirovik.videorecorder.bitmaprecorder;

import android.graphics.Bitmap;

import com.prirovik.videorecorder.bitmaprecorder.filter.Filter;
import com.prirovik.videorecorder.bitmaprecorder.layer.Layer;

import java.util.ArrayList;
import java.util.List;

public class LayeredRecorder implements FrameSink {

    protected ArrayList<Layer> layers = new ArrayList<>();
    private List<Filter> filters = new ArrayList<>();

    private FrameRecorder recorder;
    protected int renderedTime;

    private Layer activeLayer;

    private int layerIndex;
    private boolean firstFrame = true;

    public void setRecorder(FrameRecorder recorder) {
        this.recorder = recorder;
    }

    /**
     * setRecorder must come first, because the layer is attached to the recorder's source bitmap
     * here.
     */
    public void addLayer(Layer layer) {
        layer.attach(recorder.getSource());
        this.layers.add(layer);
    }

    public void addLayers(List<Layer> layers) {
        for (Layer layer : layers) {
            addLayer(layer);
        }
    }

    public void removeLayer(Layer layer) {
        this.layers.remove(layer);
    }

    public void clearLayers() {
        this.layers.clear();
    }

    /**
     * Rewinds the render time and index fields; activeLayer keeps its value.
     */
    @Override
    public void reset() {
        this.renderedTime = 0;
        this.layerIndex = 0;
        this.firstFrame = true;
    }

    @Override
    public void close() {
        for (Layer layer : layers) {
            layer.release();
        }
        for (Filter filter : filters) {
            filter.release();
        }
        clearLayers();
    }

    public Bitmap getSource() {
        return recorder.getSource();
    }

    /**
     * Layers follow one another in list order. Example: durations 3000 and 2000 place time 4000 in
     * the second layer at local time 1000, and times from 5000 on return true.
     */
    @Override
    public boolean render(int time, int frameRate) {
        int layerStart = 0;
        for (Layer layer : this.layers) {
            int layerEnd = layerStart + layer.getDuration();
            if (time < layerEnd) {
                // Deactivation happens only on a change of layer, so a layer that spans many
                // frames is not reset between them.
                if (activeLayer != null && activeLayer != layer) {
                    activeLayer.deactivate();
                }
                layer.render(time - layerStart, frameRate);
                activeLayer = layer;

                onFrame(time);
                return false;
            }
            layerStart = layerEnd;
        }
        // Past the last layer the final active layer is deactivated once and true signals the end;
        // later calls return true with nothing to deactivate.
        if (activeLayer != null) {
            // last frame.
            activeLayer.deactivate();
            activeLayer = null;
        }
        return true;
    }

    @Override
    public int getDuration() {
        int duration = 0;
        for (Layer layer : this.layers) {
            duration += layer.getDuration();
        }
        return duration;
    }

    /**
     * Called after each frame a layer has drawn, with the global time; empty here so that
     * subclasses can override it.
     */
    protected void onFrame(int time) {
    }
}
