/*
 * At each render, finds the child whose span holds the time, renders it with the time counted from
 * that child's start, and deactivates the previously shown child when the choice changes. The
 * total is recomputed from the children on each call.
 */
package com.prirovik.videorecorder.bitmaprecorder.layer.composite;

import com.prirovik.videorecorder.bitmaprecorder.layer.Layer;

/**
 * Plays its layers one after another; its duration is theirs added up.
 */
public class SequenceLayer extends GroupLayer {

    /**
     * The child rendered last, kept so it can be deactivated when another takes over.
     */
    private Layer active;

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
        // This is the choice for a time at or past the total. With durations 1000 and 2000, a time
        // of 3500 renders the last child at 2500.
        Layer current = layers.get(layers.size() - 1);
        int currentStart = getDuration() - current.getDuration();
        for (Layer layer : layers) {
            int end = start + layer.getDuration();
            // Spans are half-open, so with a first duration of 1000, a time of 1000 goes to the
            // second child at 0.
            if (time < end) {
                current = layer;
                currentStart = start;
                break;
            }
            start = end;
        }
        // Only a switch triggers deactivate, so the current child keeps its state from frame to
        // frame.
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
}
