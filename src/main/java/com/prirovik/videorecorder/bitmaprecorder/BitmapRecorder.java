/*
 * Records a video of the source bitmap on a background thread. onStart starts that thread; record
 * runs doRecord, first with a canvas encoder and, if that throws, again with a raw encoder;
 * doRecord renders the sink frame by frame into a temporary file. Listener callbacks are posted to
 * the main looper, and the start and progress callbacks are dropped once stopped is set. When
 * recording ends with keepFile set, the temporary file is renamed to the output path, checked for
 * a video track, and the result is reported. release and the recording thread share the started
 * flag, so super.release runs only after record has returned.
 */
package com.prirovik.videorecorder.bitmaprecorder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.prirovik.video.FrameEncoder;
import com.prirovik.video.RawEncoder;
import com.prirovik.video.VideoCanvasEncoder;
import com.prirovik.videorecorder.gl.GlBitmapListener;
import com.prirovik.videorecorder.gl.RecorderListener;
import com.prirovik.zenutilis.SLogger;
import com.prirovik.zenutilis.log.ErrorReporter;
import com.zentertain.video.medialib.MediaApi;
import com.zentertain.video.medialib.MediaInfo;

import java.io.File;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class BitmapRecorder extends FrameRecorder {

    /**
     * Wraps lockCanvas failures so record can tell them apart: the fast-mode fallback still runs,
     * but this type is not sent to ErrorReporter on that first failure.
     */
    private class CanvasException extends IllegalArgumentException {
        CanvasException(IllegalArgumentException e) {
            super(e);
        }
    }

    FrameEncoder encoder;

    private String outputPath;
    private String tempPath;

    private boolean keepFile;

    /**
     * Written by stop on the caller's thread and polled by the render loop on the recording
     * thread, so it is volatile.
     */
    private volatile boolean stopped;

    private boolean fastModeEnabled = true;

    /**
     * Set by setListener for a GlBitmapListener; doRecord then keeps a one-time copy of the first
     * rendered frame to hand to onFinishedWithBitmap.
     */
    boolean captureBitmap;
    private Bitmap bitmapCopy;

    private Handler handler;
    private Semaphore finished;
    private AtomicBoolean started;
    /**
     * Remembers a release call made while recording is still running, so the recording thread can
     * perform it once record returns.
     */
    private volatile boolean releaseRequested;

    private Paint paint;
    private int lastProgress;

    /* -1 means: measure it with a calibration run */
    private int suggestedFrameRate;

    public BitmapRecorder(String path, Bitmap source, int frameRate, int bitrate) {
        this(path, source, frameRate, bitrate, -1);
    }

    public BitmapRecorder(String path, Bitmap source, int frameRate, int bitrate, int suggestedFrameRate) {
        this(path, source, frameRate, bitrate, suggestedFrameRate, true);
    }

    public BitmapRecorder(String path, Bitmap source, int frameRate, int bitrate, int suggestedFrameRate, boolean fastMode) {
        super(source, frameRate, bitrate);

        this.outputPath = path;
        // Frames are written here first; finishOutput renames the file to outputPath only when the
        // recording is kept.
        this.tempPath = path + ".tmp.mp4";
        this.suggestedFrameRate = suggestedFrameRate;
        this.fastModeEnabled = fastMode;

        paint = new Paint();
        handler = new Handler(Looper.getMainLooper());

        finished = new Semaphore(0);
        started = new AtomicBoolean(false);
    }

    @Override
    public void setListener(RecorderListener listener) {
        super.setListener(listener);

        // Any other listener type leaves captureBitmap as it was.
        if (listener instanceof GlBitmapListener) {
            captureBitmap = true;
        }
    }

    @Override
    protected void onStart() {
        SLogger.info("BitmapRecorder start");

        stopped = false;
        started.set(false);

        // The whole encode runs off the caller's thread; afterwards it marks started, carries out
        // any deferred release under the same lock that release uses, and always gives up one
        // permit on finished, which stopAndWait waits for.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                record();
                try {
                    // Locking on started keeps this check and release() from interleaving, so
                    // super.release runs exactly once whichever side arrives second.
                    synchronized (started) {
                        started.set(true);
                        if (releaseRequested) {
                            BitmapRecorder.super.release();
                        }
                    }
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }
                finished.release();
            }
        }, "bitmap-record");
        // One below the maximum thread priority.
        t.setPriority(Thread.MAX_PRIORITY - 1);
        t.start();
    }

    private void record() {
        notifyStarted();
        // Fast mode needs fastModeEnabled and API 18 (JELLY_BEAN_MR2) or later.
        boolean fastMode = isFastModeAvailable();
        Exception ex = null;
        try {
            doRecord(fastMode);
        } catch (Exception e) {
            ex = e;
            e.printStackTrace();

            if (fastMode) {
                // The failure is reported, unless it came from lockCanvas, and recording is
                // retried once with the raw encoder; a failure in raw mode is not retried.
                if (!(e instanceof CanvasException)) {
                    ErrorReporter.report(e);
                }
                // If fast mode failed, fallback to bitmap technology.
                try {
                    doRecord(false);
                    ex = null;
                } catch (Exception e1) {
                    ex = e1;
                }
            }
        }

        if (ex != null) {
            synchronized (this) {
                // An error is reported and signalled as failure unless the user already stopped
                // without keeping the file; in that case it is dropped and finishOutput sends
                // nothing, because keepFile is false.
                if (!stopped || keepFile) {
                    super.stop(false);
                    stopped = true;
                    ErrorReporter.report(ex);
                    notifyStopped(false);
                    return;
                }
            }
        }
        // Reached on success or on an ignored failure; finishOutput acts only when keepFile is
        // set.
        finishOutput();
    }

    /**
     * Encodes up to one second of frames (frameRate of them) into a throwaway file and returns
     * frames per wall-clock second. Example: the loop completes at frameRate 30, so 30 frames are
     * encoded; with 620 ms elapsed the result is 30 * 1000 / 620 = 48.
     */
    private int calibrateFrameRate() {
        VideoCanvasEncoder calibrator = null;
        try {
            calibrator = new VideoCanvasEncoder(tempPath + ".cal.mp4", width, height, bitrate, 40);
            long t = SystemClock.elapsedRealtime();
            int time = 0;
            int i = 1;
            for (; i <= frameRate; i++) {
                if (renderAt(time)) {
                    break;
                }
                time += frameInterval;
                encodeFrame(time, frameInterval, calibrator);
            }
            calibrator.endStream();
            // i - 1 frames were encoded, so the sink must last at least two frames for the
            // measurement to count.
            if (i < 3) {
                throw new RuntimeException("There is less frame.");
            }
            // Math.max guards against dividing by zero when the loop takes under one millisecond.
            int f = (int) ((i - 1) * 1000 / Math.max(1, SystemClock.elapsedRealtime() - t));
            return f;
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (calibrator != null) {
                try {
                    calibrator.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // the throwaway file is not kept
            new File(tempPath + ".cal.mp4").delete();
        }
    }

    private void doRecord(boolean fastMode) {
        SLogger.infoFormatted("BitmapRecorder doRecord fast mode %b", fastMode);

        try {
            prepareEncoder(fastMode);

            try {
                // Waits one second after the encoder is created before any frame is rendered.
                Thread.sleep(1000);
            } catch (Exception e) { }

            long t = SystemClock.elapsedRealtime();
            currentTime = 0;
            int frame = 0;
            // stopped is set either by an outside stop call or by the stop(true) below once the
            // sink runs out of frames.
            while (!stopped) {
                boolean ok = renderAt(currentTime);
                if (ok) {
                    // renderAt returning true means the sink has no frame at this time; at time 0
                    // that means nothing to record, so the attempt fails; later it ends the
                    // recording and keeps the file.
                    if (frame < 1) {
                        throw new RuntimeException("No frame exception.");
                    } else {
                        stop(true);
                    }
                }
                ++frame;

                if (captureBitmap) {
                    if (bitmapCopy == null) {
                        bitmapCopy = getSource().copy(Bitmap.Config.ARGB_8888, false);
                    }
                }
                
                // Checked again so the frame after the last one is not encoded, and so an outside
                // stop during rendering takes effect at once.
                if (stopped) {
                    break;
                }
                
                encodeFrame(currentTime, frameInterval, encoder);
                // Progress is posted only after time advances by more than 0.9% of the duration.
                // Example: duration 10000 ms and frameInterval 33 ms post every third frame, since
                // 99 ms > 90 ms.
                if (Math.abs((float) (currentTime - lastProgress) / duration) > 0.009f) {
                    lastProgress = currentTime;
                    onProgress(currentTime, duration);
                }
                currentTime += frameInterval;
            }

            closeEncoder();

            long cost = Math.max(1, SystemClock.elapsedRealtime() - t);
            SLogger.infoFormatted("BitmapRecorder doRecord frame %d, time %d, frameRate %d", frame, cost,
                    (frame * 1000 / cost));
        } catch (Exception e) {
            // Releases a half-used encoder before rethrowing, so the fallback run in record starts
            // with a new one.
            try {
                if (encoder != null) {
                    encoder.release();
                    encoder = null;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            throw e;
        }
    }

    public void stopAndWait(boolean keepFile) {
        stop(keepFile);
        try {
            // Waits at most five seconds for the recording thread's permit; if the wait runs out,
            // the method returns and the thread keeps running.
            finished.tryAcquire(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        // If the recording thread has not finished, only the request is recorded, and that thread
        // calls super.release when it ends.
        synchronized (started) {
            releaseRequested = true;
            if (started.get()) {
                super.release();
            }
        }
    }

    @Override
    public synchronized void stop(boolean keepFile) {
        SLogger.info("BitmapRecorder stop");

        super.stop(keepFile);
        // Only the first stop fixes keepFile. Example: the loop's stop(true) at the end of the
        // sink followed by a user stop(false) still keeps the file.
        if (stopped) {
            return;
        }

        stopped = true;
        this.keepFile = keepFile;
    }

    private void notifyStarted() {
        SLogger.info("BitmapRecorder onStarted");
        handler.post(new Runnable() {
            @Override
            public void run() {
                fireStarted();
            }
        });
    }

    /**
     * Synchronized with stop, so a start callback is not delivered once stop has completed.
     */
    private synchronized void fireStarted() {
        if (!stopped && listener != null) {
            listener.onStart();
        }
    }

    private void notifyStopped(final boolean success) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A GlBitmapListener also receives the copy of the first frame kept in bitmapCopy.
                if (listener instanceof GlBitmapListener) {
                    ((GlBitmapListener) listener).onFinishedWithBitmap(success, bitmapCopy);
                } else {
                    if (listener != null) {
                        listener.onFinished(success);
                    }
                }
            }
        });
    }

    private void finishOutput() {
        SLogger.info("BitmapRecorder onStopped");
        boolean success = false;
        // When keepFile is false the temporary file is not renamed and no finish callback is
        // posted.
        if (keepFile) {
            success = new File(tempPath).renameTo(new File(outputPath));
            if (success) {
                MediaInfo mediaInfo = new MediaApi().getMediaInfo(outputPath);
                // A successful rename still counts as failure if MediaApi cannot read the file or
                // finds no video track in it.
                if (mediaInfo == null || !mediaInfo.hasVideo()) {
                    success = false;
                }
            }
            notifyStopped(success);
        }
    }

    private synchronized void notifyProgress(int time, int duration) {
        if (!stopped && listener != null) {
            listener.onProgress(time, duration);
        }
    }

    @Override
    protected void onProgress(final int time, final int duration) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyProgress(time, duration);
            }
        });
    }

    private boolean isFastModeAvailable() {
        return fastModeEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    private void prepareEncoder(boolean fastMode) {
        try {
            if (fastMode) {
                // The canvas encoder is set up to run at a rate the device can encode: either the
                // supplied suggestedFrameRate or a measured one, with the measurement capped at
                // 160.
                int relativeFrameRate = this.suggestedFrameRate;
                if (relativeFrameRate == -1) {
                    relativeFrameRate = calibrateFrameRate();
                    if (relativeFrameRate == -1) {
                        relativeFrameRate = 40;
                    } else {
                        if (relativeFrameRate > 160) {
                            relativeFrameRate = 160;
                        }
                    }
                }
                SLogger.infoFormatted("BitmapRecorder prepare relativeFrameRate %d", relativeFrameRate);
                // Bitrate is scaled by the same ratio, with long arithmetic so the product cannot
                // overflow int. Example: 4,000,000 bps at frameRate 30 with relative rate 48 gives
                // 4,000,000 * 48 / 30 = 6,400,000.
                int relativeBitrate = (int) ((long) bitrate * relativeFrameRate / frameRate);
                encoder = new VideoCanvasEncoder(tempPath, width, height, relativeBitrate, relativeFrameRate);
            } else {
                // The raw encoder uses the requested bitrate and frame rate unchanged.
                encoder = new RawEncoder(tempPath, width, height, bitrate, frameRate);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void encodeFrame(int time, int frameInterval, FrameEncoder encoder) {
        Canvas canvas;
        try {
            canvas = encoder.lockCanvas();
        } catch (IllegalArgumentException e) {
            throw new CanvasException(e);
        }
        try {
            if (canvas != null) {
                canvas.drawBitmap(source, 0, 0, paint);
            }
        } finally {
            // The canvas is posted even if drawBitmap throws, so the encoder is not left with a
            // canvas still locked.
            if (canvas != null) {
                encoder.postCanvas(canvas);
            }
        }

        // Times are kept in milliseconds and converted to microseconds here. Example: a frame at
        // 66 ms is queued at 66,000 with a duration of 33,000.
        encoder.queueFrame(time * 1000, frameInterval * 1000);
    }

    private void closeEncoder() {
        encoder.endStream();
        encoder.release();
        encoder = null;
    }
}
