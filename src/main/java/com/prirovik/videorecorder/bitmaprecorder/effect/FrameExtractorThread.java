/*
 * Runs video frame extraction on its own thread and hands the decoded frames to consumers through
 * a bounded blocking deque. Each extraction pass creates a FrameExtractor whose callback rotates,
 * mirrors and scales each frame to the requested size, reusing a bitmap handed back through
 * addBitmap when one is pending, and blocks on the queue when it is full. Timestamps are shifted
 * by the total length of earlier passes, so looped playback keeps increasing. The running flag is
 * a stop request: stopExtracting sets it, and both the loop and the callback check it. A Frame
 * with a null bitmap and a Long.MAX_VALUE timestamp marks the end or an error.
 */
package com.prirovik.videorecorder.bitmaprecorder.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.prirovik.zenutilis.SLogger;
import com.zentertain.video.medialib.FrameExtractor;
import com.zentertain.video.medialib.MediaUtils;

import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * A separate looping thread to extract frames from video file and put into
 * separate frame queue.
 */
public class FrameExtractorThread extends Thread {


    /**
     * Only stopExtracting sets this, and true means stop. It is volatile so that a write from
     * another thread is seen by the extraction loop and the callback.
     */
    volatile boolean running;
    /**
     * Holds the extraction error; a set error also ends the loop when looping is on.
     */
    volatile Exception error;

    int width;
    int height;
    boolean looping;
    double startSeconds;
    double durationSeconds;
    int frameStep;
    boolean copyPixels;
    /**
     * Pixel buffer sized from the first frame and reused for every later frame.
     */
    int[] pixels;

    int rotation;
    boolean mirror;
    boolean flip;
    private final boolean fillMode;

    LinkedBlockingDeque<Frame> frameQueue;
    /**
     * Bitmaps handed back for reuse as adjustImage's target. The list holds at most two, and
     * access is guarded by synchronizing on the list itself.
     */
    final LinkedList<Bitmap> pendingBitmaps;

    Paint paint;
    Canvas canvas;
    Matrix matrix;

    String path;

    long frameTime;
    long frameDuration;
    /**
     * Summed length of finished passes, added to each frame's start time. For example, if a pass's
     * last frame starts at 9500 with duration 500, the next pass's frame at 0 is queued as 10000.
     */
    long timeOffset;

    /**
     * End marker: the error callback offers it directly, and the trailing loop in run enqueues it.
     */
    Frame endFrame;

    public FrameExtractorThread(String path, int w, int h, final int queueSize,
                                boolean looping, boolean copyPixels, int frameStep) {
        // Delegates with startSeconds and durationSeconds of -1, no extra rotation, no mirror or
        // flip, and fillMode on.
        this(path, w, h, queueSize, looping, copyPixels, frameStep, -1, -1, 0, false, false,
                true);
    }

    public FrameExtractorThread(String path, int w, int h, int queueSize,
                                boolean looping, boolean copyPixels, int frameStep, double
                                        startSeconds, double durationSeconds,
                                int rotation, boolean mirror, boolean flip, boolean
                                        fillMode) {
        this.path = path;
        this.width = w;
        this.height = h;
        this.looping = looping;
        this.copyPixels = copyPixels;
        this.frameStep = frameStep;
        this.startSeconds = startSeconds;
        this.durationSeconds = durationSeconds;
        this.rotation = rotation;
        this.mirror = mirror;
        this.flip = flip;
        this.fillMode = fillMode;

        // queueSize bounds the deque, so putLast in the callback blocks the extractor until a
        // consumer takes a frame.
        frameQueue = new LinkedBlockingDeque<Frame>(queueSize);
        pendingBitmaps = new LinkedList<>();

        paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        canvas = new Canvas();
        matrix = new Matrix();
    }

    public Exception getError() {
        return error;
    }

    public LinkedBlockingDeque<Frame> getFrameQueue() {
        return frameQueue;
    }

    /**
     * Clearing the queue after raising the flag frees a producer blocked in putLast, so it can see
     * the flag and return.
     */
    public void stopExtracting() {
        running = true;
        frameQueue.clear();
    }

    /**
     * Null is ignored, and a bitmap offered while two are already pending is dropped, not queued.
     */
    public void addBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        synchronized (pendingBitmaps) {
            if (pendingBitmaps.size() >= 2) {
                return;
            }
            pendingBitmaps.add(bitmap);
        }
    }

    /**
     * Returns null when nothing is pending; adjustImage then gets null as its reuse bitmap.
     */
    private Bitmap pollBitmap() {
        synchronized (pendingBitmaps) {
            if (pendingBitmaps.size() == 0) {
                return null;
            }
            return pendingBitmaps.remove();
        }
    }

    @Override
    public void run() {
        // Each pass builds a fresh extractor; with looping the file replays until stopped or an
        // extraction error is recorded.
        while (!running) {

            FrameExtractor frameExtractor = new FrameExtractor(path);
            frameExtractor
                    .setCallback(new FrameExtractor.OnFrameExtractingCallback() {

                        @Override
                        public void onFrameExtracting(long index, Bitmap frame,
                                                      long startTime, long duration, int
                                                              rotation, long presentationTime) {

                            // After a stop request, any frames the extractor still delivers are
                            // discarded without touching the queue.
                            if (running) {
                                return;
                            }

                            frameTime = startTime;
                            frameDuration = duration;

                            // The parameter shadows the field here: the stream's rotation plus the
                            // configured rotation, reduced mod 360, so 270 plus 180 gives 90.
                            rotation = (rotation + FrameExtractorThread.this.rotation) % 360;

                            Bitmap pendingBitmap = pollBitmap();

                            Bitmap pixelFrame = MediaUtils.adjustImage(frame,
                                    rotation, mirror, flip, width,
                                    height, false, paint, canvas,
                                    matrix, pendingBitmap, true, fillMode);

                            int frameWidth = pixelFrame.getWidth();
                            int frameHeight = pixelFrame.getHeight();

                            // Sized once from the first frame; when copyPixels is set, each
                            // frame's pixels are read into this buffer and written back.
                            if (pixels == null) {
                                pixels = new int[frameWidth * frameHeight];
                            }
                            if (copyPixels) {
                                pixelFrame.getPixels(pixels, 0, frameWidth, 0, 0,
                                        frameWidth, frameHeight);
                                pixelFrame.setPixels(pixels, 0, frameWidth, 0, 0,
                                        frameWidth, frameHeight);
                            }

                            Frame f = new Frame(pixelFrame, FrameExtractorThread.this.timeOffset + startTime,
                                    duration);
                            try {
                                // Blocks while the queue is full; an interrupt drops this frame
                                // after printing the stack trace.
                                frameQueue.putLast(f);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFrameExtractingError(Exception exception) {
                            // Recording the error makes run leave its loop once extract returns.
                            // The end marker is offered without blocking, so it is not queued if
                            // the queue is full.
                            error = exception;
                            endFrame = new Frame(null, Long.MAX_VALUE, 0);
                            frameQueue.offerLast(endFrame);
                        }

                        @Override
                        public void onFrameExtractingCompleted() {
                            SLogger.infoFormatted("onFrameExtractingCompleted");
                            // Advances the offset by the last frame's start time plus its
                            // duration, so the next looped pass continues after this one.
                            timeOffset += frameTime + frameDuration;
                            // Only creates the marker; for non-looping runs the loop after
                            // extraction enqueues it.
                            endFrame = new Frame(null, Long.MAX_VALUE, 0);
                        }
                    });
            frameExtractor.extract(startSeconds, durationSeconds, frameStep);
            // Only one pass unless looping is on, and an error ends looping as well.
            if (!looping || error != null) {
                break;
            }
        }

        // For non-looping runs, keeps pushing the end marker until stopExtracting: it blocks while
        // the queue is full and pauses 1 ms between puts. A consumer that keeps taking therefore
        // keeps receiving the marker after the last frame. Looping runs skip this and end
        // directly.
        while (!looping && !running) {
            try {
                frameQueue.putLast(endFrame);
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        SLogger.info("GifFrameWrapper end of run");
    }

    /**
     * Queue item: either the adjusted bitmap with its offset start time and duration, or a null
     * bitmap with a Long.MAX_VALUE timestamp as the end marker.
     */
    public static class Frame {

        public final Bitmap bitmap;
        public final long timestamp;
        public final long duration;

        public Frame(Bitmap bitmap, long timestamp, long duration) {
            this.bitmap = bitmap;
            this.timestamp = timestamp;
            this.duration = duration;
        }

    }

}
