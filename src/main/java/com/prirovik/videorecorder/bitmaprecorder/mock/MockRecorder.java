/*
 * Plays the recorder's frames back against the wall clock, rendering each one on the handler
 * thread at tick time. A tick, about every 16 ms, computes the playback time as the clock minus
 * paused time, calls renderAt for it and sends the source bitmap to the frame listener; a true
 * result from renderAt stops playback as finished. Pause removes the pending tick, resume
 * schedules it again and adds the paused span to pausedDuration, and seek moves the clock base.
 */
package com.prirovik.videorecorder.bitmaprecorder.mock;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.prirovik.zenutilis.SLogger;
import com.prirovik.zenutilis.WeakHandler;
import com.prirovik.zenutilis.log.ErrorReporter;

/**
 * Plays the recorder's frames in real time, rendering each frame on the
 * handler tick.
 */
public class MockRecorder extends AbstractMockRecorder implements WeakHandler.Callback {
    private boolean paused;
    private boolean stopped;
    private long pauseTime;
    private int pausedDuration;
    protected Handler handler;
    private long baseTime;
    // for debugging
    private int frameCount;

    public MockRecorder(Bitmap baseBitmap, int duration, int frameInterval) {
        super(baseBitmap, duration, frameInterval);
        handler = new WeakHandler<MockRecorder>(this);
    }

    @Override
    protected void onStart() {
        stopped = false;
        paused = false;
        pausedDuration = 0;

        try {
            if (listener != null) {
                listener.onStart();
            }

            baseTime = SystemClock.elapsedRealtime();
            // Renders the start position so a frame is shown before the first tick.
            renderAt(currentTime);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }

        // Sent even if rendering failed, so the listener gets the current source bitmap either
        // way.
        emitCurrentFrame();
        handler.sendEmptyMessageDelayed(0, 16);
    }

    @Override
    public void pause() {
        if (stopped)
            Log.e("MockRecorder", "pause should not be called after stop!");

        if (paused)
            return;
        paused = true;
        pauseTime = SystemClock.elapsedRealtime();
        handler.removeMessages(0);
    }

    @Override
    public void resume() {
        if (!paused)
            return;

        // Resume also clears the stopped flag.
        stopped = false;
        paused = false;
        pausedDuration += SystemClock.elapsedRealtime() - pauseTime;
        handler.sendEmptyMessageDelayed(0, 16);
    }

    @Override
    public int seek(int progress) {
        if (stopped)
            Log.e("MockRecorder", "seek should not be called after stop!");

        // Unlike CachedMockRecorder, the position is not snapped to a frame boundary.
        this.currentTime = progress;
        pausedDuration = 0;
        pauseTime = SystemClock.elapsedRealtime();
        // The next tick then computes currentTime as progress plus the time elapsed since now.
        baseTime = SystemClock.elapsedRealtime() - this.currentTime;

        // While playing, the next tick renders the new position; only a paused recorder renders it
        // here.
        if (paused) {
            try {
                renderAt(currentTime);
            } catch (Exception e) {
                e.printStackTrace();
            }

            emitCurrentFrame();
        }

        return progress;
    }

    @Override
    public void stop(boolean full) {
        // The parent stop runs on every call; the local teardown and the finished callback happen
        // once.
        super.stop(full);

        if (stopped)
            return;

        stopped = true;
        handler.removeMessages(0);

        if (full && listener != null)
            listener.onFinished(true);
    }

    @Override
    protected void onProgress(int currentMilli, int durationMilli) {
        if (listener != null) {
            listener.onProgress(currentMilli, durationMilli);
        }
    }

    private void emitCurrentFrame() {
        if (frameListener != null) {
            frameListener.onFrame(getSource());
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 0)
            return;
        
        currentTime = (int)(SystemClock.elapsedRealtime() - pausedDuration - baseTime);
        try {
            frameCount++;
            // A true result from renderAt ends playback; only otherwise is the next tick
            // scheduled.
            if (renderAt(currentTime)) {
                SLogger.infoFormatted("MockRecorder handleMessage stop, frameCount %d", frameCount);
                stop(true);
            } else {
                handler.sendEmptyMessageDelayed(0, 16);
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
            super.stop(false);
            stopped = true;
            handler.removeMessages(0);

            if (listener != null)
                listener.onFinished(false);
            return;
        }

        // stop(true) above sets stopped, so no frame is sent after the last render.
        if (!stopped)
            emitCurrentFrame();
    }
}
