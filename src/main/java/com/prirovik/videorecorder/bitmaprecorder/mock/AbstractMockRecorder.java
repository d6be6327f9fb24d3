package com.prirovik.videorecorder.bitmaprecorder.mock;

import android.graphics.Bitmap;

import com.prirovik.videorecorder.bitmaprecorder.FrameRecorder;

/**
 * Base for recorders that play frames to a FrameListener in real time, controlled through seek,
 * pause and resume.
 */
public abstract class AbstractMockRecorder extends FrameRecorder {
    protected FrameListener listener;

    protected AbstractMockRecorder(Bitmap baseBitmap, int duration, int frameInterval) {
        super(baseBitmap, duration, frameInterval);
    }

    public void setListener(FrameListener listener) {
        this.listener = listener;
    }

    @Override
    protected boolean advanceTo(int currentMilli) {
        notifyProgress(currentMilli, duration);
        if (action != null)
            return action.advance(currentMilli, frameCanvas);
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
