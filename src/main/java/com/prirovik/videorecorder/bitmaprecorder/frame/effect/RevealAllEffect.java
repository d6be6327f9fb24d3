package com.prirovik.videorecorder.bitmaprecorder.frame.effect;

import android.graphics.Bitmap;

import com.prirovik.videorecorder.bitmaprecorder.timeline.track.FrameSource;

/**
 * Reveal all: the frame lies dark and grey, and a circle opening from the centre reveals it in
 * full colour, until all of it shows; then again, every {@link #PERIOD} ms.
 */
public class RevealAllEffect extends FrameEffect {

    static final int PERIOD = 1200;

    @Override
    public void apply(Bitmap frame, int time, FrameSource source) {
        int w = frame.getWidth(), h = frame.getHeight();
        int[] p = readPixels(frame);
        float phase = ((time - getStart()) % PERIOD) / (float) PERIOD;
        float cx = w / 2f, cy = h / 2f;
        float radius = phase * (float) Math.sqrt(cx * cx + cy * cy);
        float r2 = radius * radius;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float dx = x - cx, dy = y - cy;
                if (dx * dx + dy * dy > r2) {
                    int i = y * w + x;
                    p[i] = gray(luminance(p[i]) / 3);
                }
            }
        }
        writePixels(frame, p);
    }
}
