package com.prirovik.videorecorder.bitmaprecorder.frame.effect;

import android.graphics.Bitmap;

import com.prirovik.videorecorder.bitmaprecorder.timeline.track.FrameSource;

/**
 * Soul stuff ("out of body"): a see-through copy of the frame leaves it, growing from the centre
 * and fading out, again every {@link #PERIOD} ms.
 */
public class SoulStuffEffect extends FrameEffect {

    static final int PERIOD = 600;
    private static final float MAX_GROWTH = 0.6f;

    @Override
    public void apply(Bitmap frame, int time, FrameSource source) {
        int w = frame.getWidth(), h = frame.getHeight();
        int[] src = readPixels(frame);
        int[] dst = scratch(frame);
        float phase = ((time - getStart()) % PERIOD) / (float) PERIOD;
        float scale = 1f + MAX_GROWTH * phase;
        float alpha = 0.6f * (1f - phase);
        float cx = w / 2f, cy = h / 2f;
        for (int y = 0; y < h; y++) {
            int sy = (int) (cy + (y - cy) / scale);
            for (int x = 0; x < w; x++) {
                int sx = (int) (cx + (x - cx) / scale);
                int i = y * w + x;
                dst[i] = mix(src[i], src[sy * w + sx], alpha);
            }
        }
        writePixels(frame, dst);
    }
}
