/*
 * Replaces the frame with the clip played backwards from the effect's start, then tones it sepia.
 * When there is no earlier frame, the current frame is toned instead.
 */
package com.prirovik.videorecorder.bitmaprecorder.frame.effect;

import android.graphics.Bitmap;

import com.prirovik.videorecorder.bitmaprecorder.timeline.track.FrameSource;

/**
 * Flashback: the clip runs backwards from where the effect starts, in faded sepia like an old
 * memory.
 */
public class FlashbackEffect extends FrameEffect {

    @Override
    public void apply(Bitmap frame, int time, FrameSource source) {
        // Mirrors time about the start: with start 1000 and time 1300, back is 700. A negative
        // result is read as 0 by framePixels.
        int back = getStart() - (time - getStart());
        int[] p = framePixels(source, back, frame, scratch(frame));
        if (p == null) {
            p = readPixels(frame);
        }
        for (int i = 0; i < p.length; i++) {
            int c = p[i];
            int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            // The weights add up to more than 1000, so white gives 255 * 1351 / 1000 = 344. That
            // is clamped to 255.
            int sr = Math.min(255, (r * 393 + g * 769 + b * 189) / 1000);
            int sg = Math.min(255, (r * 349 + g * 686 + b * 168) / 1000);
            int sb = Math.min(255, (r * 272 + g * 534 + b * 131) / 1000);
            p[i] = 0xff000000 | (sr << 16) | (sg << 8) | sb;
        }
        writePixels(frame, p);
    }
}
