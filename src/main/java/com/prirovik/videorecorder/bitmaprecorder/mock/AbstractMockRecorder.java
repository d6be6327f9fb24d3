/*
 * Base for recorders that play their frames back: it keeps one FrameListener for finished frames
 * and declares seek, pause and resume for the timed subclasses.
 */
package com.prirovik.videorecorder.bitmaprecorder.mock;

import android.graphics.Bitmap;

import com.prirovik.videorecorder.bitmaprecorder.FrameRecorder;

public abstract class AbstractMockRecorder extends FrameRecorder {
    protected FrameListener frameListener;

    protected AbstractMockRecorder(Bitmap baseBitmap, int duration, int frameInterval) {
        super(baseBitmap, duration, frameInterval);
    }

    public void setListener(FrameListener listener) {
        this.frameListener = listener;
    }

    @Override
    protected boolean renderSink(int currentMilli) {
        // Progress is reported before the sink renders, with the total duration as the upper
        // bound.
        onProgress(currentMilli, duration);
        if (sink != null)
            return sink.render(currentMilli, frameRate);
        else
            return true; // nothing to advance to
    }

    public abstract int seek(int progress);
    public abstract void pause();
    public abstract void resume();

    public interface FrameListener {
        void onFrame(Bitmap frame);
    }
}
