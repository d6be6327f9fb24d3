package com.prirovik.videorecorder.bitmaprecorder.frame.effect;

import android.graphics.Bitmap;

import com.prirovik.videorecorder.bitmaprecorder.timeline.track.FrameSource;

/**
 * Dizzy: the red and blue of the frame drift apart and back, swaying sideways, as to a dizzy eye.
 */
public class DizzyEffect extends FrameEffect {

    static final int PERIOD = 800;

    @Override
    public void apply(Bitmap frame, int time, FrameSource source) {
        int w = frame.getWidth(), h = frame.getHeight();
        int[] src = readPixels(frame);
        int[] dst = scratch(frame);
        double angle = 2 * Math.PI * ((time - getStart()) % PERIOD) / PERIOD;
        // at least a few pixels, about 4% of the width at the widest
        int amplitude = Math.max(3, w / 25);
        int shift = (int) Math.round(amplitude * (0.5 + 0.5 * Math.sin(angle)));
        for (int y = 0; y < h; y++) {
            int row = y * w;
            for (int x = 0; x < w; x++) {
                int red = src[row + Math.min(w - 1, x + shift)];
                int blue = src[row + Math.max(0, x - shift)];
                int c = src[row + x];
                dst[row + x] = 0xff000000 | (red & 0xff0000) | (c & 0xff00) | (blue & 0xff);
            }
        }
        writePixels(frame, dst);
    }
}
