/*
 * Lightens each pixel of the frame against the pixel at the same place in the clip's frame at the
 * effect's start (a screen blend), so that held frame stays over the moving picture as a double
 * exposure.
 */
package com.prirovik.videorecorder.bitmaprecorder.frame.effect;

import android.graphics.Bitmap;

import com.prirovik.videorecorder.bitmaprecorder.timeline.track.FrameSource;

/**
 * Blend: a double exposure of the frame with the frame where the effect started, lightened
 * together (screen blend).
 */
public class BlendEffect extends FrameEffect {

    @Override
    public void apply(Bitmap frame, int time, FrameSource source) {
        int[] p = readPixels(frame);
        // The held frame goes into the scratch array, not the array of readPixels, so p is not
        // overwritten. With no source or no frame there, the frame is left as drawn.
        int[] held = framePixels(source, getStart(), frame, scratch(frame));
        if (held == null) {
            return;
        }
        for (int i = 0; i < p.length; i++) {
            int a = p[i], b = held[i];
            // Screen per channel, integer maths: with a = b = 128, 255 - 127 * 127 / 255 = 255 -
            // 63 = 192. The largest product, 65025, fits an int.
            int r = 255 - (255 - ((a >> 16) & 0xff)) * (255 - ((b >> 16) & 0xff)) / 255;
            int g = 255 - (255 - ((a >> 8) & 0xff)) * (255 - ((b >> 8) & 0xff)) / 255;
            int bl = 255 - (255 - (a & 0xff)) * (255 - (b & 0xff)) / 255;
            p[i] = 0xff000000 | (r << 16) | (g << 8) | bl;
        }
        writePixels(frame, p);
    }
}
