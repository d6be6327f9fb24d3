/*
 * Holds the current effect-editing session in one lazily created, process-wide instance: a start
 * and end pair, a duration, the extracted frames and a path. Values set by one caller stay visible
 * to every later caller until reset() zeroes them.
 */
package com.prirovik.funimate.effect.util;

import com.prirovik.videorecorder.bitmaprecorder.frame.model.ExtractedFrame;

import java.util.List;

public class EffectState {
    private static EffectState instance;

    private int start;
    private int end;
    private long duration;
    private List<ExtractedFrame> frames;
    private String path;

    private EffectState() {
    }

    /**
     * The second null check inside the class lock stops two racing first callers from each
     * building an instance.
     */
    public static EffectState getInstance() {
        if (instance == null) {
            synchronized (EffectState.class) {
                if (instance == null) {
                    instance = new EffectState();
                }
            }
        }

        return instance;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public List<ExtractedFrame> getFrames() {
        return frames;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through getFrames().
     */
    public void setFrames(List<ExtractedFrame> frames) {
        this.frames = frames;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void reset() {
        start = 0;
        end = 0;
        duration = 0;

        // clear() runs on the shared list object, so it also empties the list held by whoever
        // passed it to setFrames.
        if (frames != null) {
            frames.clear();
            frames = null;
        }

        path = null;
    }
}
