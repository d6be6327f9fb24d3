package com.prirovik.videorecorder.bitmaprecorder.frame.effect;

import android.graphics.Bitmap;

import com.prirovik.videorecorder.bitmaprecorder.timeline.track.FrameSource;

/**
 * X-ray: the frame as a negative in grey, light where the picture is dark.
 */
public class XRayEffect extends FrameEffect {

    @Override
    public void apply(Bitmap frame, int time, FrameSource source) {
        int[] p = readPixels(frame);
        for (int i = 0; i < p.length; i++) {
            p[i] = gray(255 - luminance(p[i]));
        }
        writePixels(frame, p);
    }
}
