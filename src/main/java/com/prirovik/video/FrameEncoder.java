package com.prirovik.video;

import android.graphics.Canvas;

/**
 * Encodes frames drawn on a canvas into a video file: lockCanvas, draw the frame, postCanvas,
 * then queueFrame with its time; endStream closes the file, release frees the encoder.
 */
public interface FrameEncoder {

    /** a canvas over the next frame, w x h */
    Canvas lockCanvas();

    /** the frame drawn on canvas is done */
    void postCanvas(Canvas canvas);

    /** encodes the posted frame, shown at presentationTimeUs for durationUs */
    void queueFrame(long presentationTimeUs, long durationUs);

    void endStream();

    void release();
}
