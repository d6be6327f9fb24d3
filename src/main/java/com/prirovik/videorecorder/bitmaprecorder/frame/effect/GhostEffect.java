package com.prirovik.videorecorder.bitmaprecorder.frame.effect;

import android.graphics.Bitmap;

import com.prirovik.videorecorder.bitmaprecorder.timeline.track.FrameSource;

/**
 * Ghost: a see-through double of the frame from {@link #DELAY} ms earlier follows the picture.
 */
public class GhostEffect extends FrameEffect {

    static final int DELAY = 400;

    @Override
    public void apply(Bitmap frame, int time, FrameSource source) {
        int[] p = readPixels(frame);
        int[] ghost = framePixels(source, time - DELAY, frame, scratch(frame));
        if (ghost == null) {
            return;
        }
        for (int i = 0; i < p.length; i++) {
            p[i] = mix(p[i], ghost[i], 0.5f);
        }
        writePixels(frame, p);
    }
}
