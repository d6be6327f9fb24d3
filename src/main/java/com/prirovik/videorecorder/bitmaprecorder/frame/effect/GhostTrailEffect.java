package com.prirovik.videorecorder.bitmaprecorder.frame.effect;

import android.graphics.Bitmap;

import com.prirovik.videorecorder.bitmaprecorder.timeline.track.FrameSource;

/**
 * Ghost trail: fading copies of the frames just before trail behind the picture.
 */
public class GhostTrailEffect extends FrameEffect {

    static final int STEP = 100;
    static final int COPIES = 4;

    @Override
    public void apply(Bitmap frame, int time, FrameSource source) {
        int[] p = readPixels(frame);
        // the oldest copy is the faintest; each nearer one lies over it
        for (int k = COPIES; k >= 1; k--) {
            int[] copy = framePixels(source, time - k * STEP, frame, scratch(frame));
            if (copy == null) {
                continue;
            }
            float amount = 0.5f * (COPIES + 1 - k) / (COPIES + 1);
            for (int i = 0; i < p.length; i++) {
                p[i] = mix(p[i], copy[i], amount);
            }
        }
        writePixels(frame, p);
    }
}
