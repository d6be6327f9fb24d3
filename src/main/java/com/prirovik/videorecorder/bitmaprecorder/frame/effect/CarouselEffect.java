package com.prirovik.videorecorder.bitmaprecorder.frame.effect;

import android.graphics.Bitmap;

import com.prirovik.videorecorder.bitmaprecorder.timeline.track.FrameSource;

/**
 * Carousel: the frame turns round sideways, leaving at one side and coming back at the other,
 * once every {@link #PERIOD} ms.
 */
public class CarouselEffect extends FrameEffect {

    static final int PERIOD = 1500;

    @Override
    public void apply(Bitmap frame, int time, FrameSource source) {
        int w = frame.getWidth(), h = frame.getHeight();
        int[] src = readPixels(frame);
        int[] dst = scratch(frame);
        int shift = (int) ((long) ((time - getStart()) % PERIOD) * w / PERIOD);
        for (int y = 0; y < h; y++) {
            int row = y * w;
            for (int x = 0; x < w; x++) {
                dst[row + (x + shift) % w] = src[row + x];
            }
        }
        writePixels(frame, dst);
    }
}
