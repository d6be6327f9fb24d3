/*
 * Plays the recorder's frames back against the wall clock while a single worker thread renders
 * them ahead. The worker calls renderAt for successive frame times, gives each result its own
 * bitmap and puts it on a queue of at most two frames. The handler tick, about every 16 ms, takes
 * frames until it reaches the one whose span covers the playback time and hands it to the frame
 * listener. A frame with timestamp -1 marks the end and stops playback. Pause, resume and seek
 * shift the clock base and restart the worker, and stop or release cancel it and shut its executor
 * down.
 */
package com.prirovik.videorecorder.bitmaprecorder.mock;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.prirovik.zenutilis.SLogger;
import com.prirovik.zenutilis.WeakHandler;
import com.prirovik.zenutilis.log.ErrorReporter;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;

/**
 * Plays the recorder's frames in real time; frames are rendered ahead on a
 * worker thread and handed over through a small queue.
 */
public class CachedMockRecorder extends AbstractMockRecorder implements WeakHandler.Callback {
    private boolean paused;
    private boolean stopped;
    /**
     * Clock reading at pause; resume adds the time since then to pausedDuration.
     */
    private long pauseTime;
    /**
     * Paused milliseconds since start or the last seek, subtracted from the clock to get the
     * playback time.
     */
    private int pausedDuration;
    /**
     * Clock reading that matches playback time 0; seek moves it so the clock counts on from the
     * new position.
     */
    private long baseTime;
    private Handler handler;
    /**
     * Created in onStart and set to null by release or stop.
     */
    private FrameCache cache;
    // for debugging
    private int frameCount;

    public CachedMockRecorder(Bitmap baseBitmap, int duration, int frameInterval) {
        super(baseBitmap, duration, frameInterval);
        handler = new WeakHandler<>(this);
    }

    @Override
    public void release() {
        // Cancelling waits for the worker's run to return, and only then is the executor shut
        // down.
        if (cache != null) {
            cache.cancel();
            cache.executor.shutdown();
            cache = null;
        }
        super.release();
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
            cache = new FrameCache();
            cache.startWorker(0);
            // takeNext blocks until the worker has put its first frame, so a frame is shown before
            // the first tick; an end marker has a null bitmap and is not shown.
            CachedFrame cf = cache.takeNext();
            if (cf.bitmap != null) {
                emitFrame(cf.bitmap, 0);
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }

        handler.sendEmptyMessageDelayed(0, 16);
    }

    @Override
    public void pause() {
        if (stopped)
            Log.e("CachedMockRecorder", "pause should not be called after stop!");

        if (paused)
            return;
        paused = true;
        pauseTime = SystemClock.elapsedRealtime();
        // Removing the pending tick freezes playback; the worker keeps rendering until its queue
        // holds two frames, then blocks in put.
        handler.removeMessages(0);
    }

    @Override
    public void resume() {
        if (stopped)
            Log.e("CachedMockRecorder", "resume should not be called after stop!");

        if (!paused)
            return;
        paused = false;
        // Example: paused at clock 5000 and resumed at 7000 adds 2000, so playback continues from
        // where it stopped.
        pausedDuration += SystemClock.elapsedRealtime() - pauseTime;
        if (handler != null)
            handler.sendEmptyMessageDelayed(0, 16);

        // Restarting the worker at currentTime also replaces a worker cancelled by a seek while
        // paused.
        if (cache != null)
            cache.startWorker(currentTime);
    }

    @Override
    public int seek(int progress) {
        if (stopped)
            Log.e("CachedMockRecorder", "seek should not be called after stop!");

        // snap the position to a frame boundary
        int rounded = this.currentTime = progress / frameInterval * frameInterval;
        pausedDuration = 0;
        pauseTime = SystemClock.elapsedRealtime();
        // baseTime at now minus the position makes the next tick compute that position again;
        // pauseTime at now means a later resume only adds time paused after the seek.
        baseTime = SystemClock.elapsedRealtime() - this.currentTime;

        if (paused) {
            // The worker renders into the same frame, so it stops first; resume starts a new one.
            if (cache != null)
                cache.cancel();
            try {
                // A false result from renderAt means a frame was produced, so it is shown
                // directly.
                if (!renderAt(currentTime)) {
                    emitFrame(getSource(), currentTime);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // While playing, the worker restarts from the new position and the next tick waits for
            // its first frame.
            cache.startWorker(currentTime);
        }

        return rounded;
    }

    @Override
    public void stop(boolean full) {
        // The parent stop runs on every call; only the local teardown and the finished callback
        // are guarded against repeating.
        super.stop(full);
        if (stopped)
            return;

        stopped = true;
        handler.removeMessages(0);
        if (cache != null) {
            cache.cancel();
            cache.executor.shutdown();
            cache = null;
        }

        if (full && listener != null)
            listener.onFinished(true);
    }

    @Override
    protected boolean renderSink(int time) {
        if (sink != null)
            return sink.render(time, frameRate);
        else
            return true; // nothing to advance to
    }

    @Override
    protected void onProgress(int currentMilli, int durationMilli) {
        if (listener != null) {
            listener.onProgress(currentMilli, durationMilli);
        }
    }

    private void emitFrame(Bitmap frame, int currentMilli) {
        if (frameListener != null) {
            frameListener.onFrame(frame);
        }

        onProgress(currentMilli, duration);
    }

    /**
     * A rendered frame covering timestamp up to timestamp plus duration; a null bitmap with
     * timestamp -1 is the end marker.
     */
    static class CachedFrame {
        public CachedFrame(Bitmap bitmap, long timestamp, int duration) {
            this.bitmap = bitmap;
            this.timestamp = timestamp;
            this.duration = duration;
        }

        Bitmap bitmap;
        long timestamp;
        int duration;
    }

    /**
     * Links the worker thread to the handler: the worker produces frames, takeNext consumes them,
     * and replaced frames go to spareFrames so their bitmaps are reused.
     */
    class FrameCache {
        FrameWorker worker;
        /**
         * Frame most recently taken and currently shown; the next takeNext replaces it.
         */
        CachedFrame pending;

        ExecutorService executor = Executors.newSingleThreadExecutor();

        /**
         * Bitmaps of replaced frames, reused by the worker instead of copying; both threads use
         * it, so it is locked.
         */
        final LinkedList<CachedFrame> spareFrames = new LinkedList<>();

        Canvas canvas;
        Paint paint;

        public FrameCache() {
            canvas = new Canvas();
            paint = new Paint();
        }

        public void startWorker(int time) {
            // Cancelling waits for the old run to return; with a single-thread executor the new
            // worker only runs after the old loop ends.
            if (worker != null) {
                worker.cancel();
            }
            // Dropping pending makes the next tick take from the new worker instead of showing an
            // old frame.
            pending = null;

            worker = new FrameWorker(time);
            executor.submit(worker);
        }

        public CachedFrame getPending() {
            return pending;
        }

        public CachedFrame takeNext() {
            try {
                // Blocks the calling thread until the worker puts a frame or the end marker.
                CachedFrame cf = worker.queue.take();

                synchronized (spareFrames) {
                    // Only a real frame is recycled, and at most two spares are kept.
                    if (pending != null && pending.bitmap != null && spareFrames.size() < 2) {
                        spareFrames.add(pending);
                    }
                }

                pending = cf;
                return pending;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        public void cancel() {
            if (worker != null) {
                worker.cancel();
                worker = null;
            }
        }

        class FrameWorker implements Runnable {
            /**
             * Volatile because it is set on the calling thread and read by the worker loop.
             */
            volatile boolean cancelled;
            int nextTime;
            /**
             * Capacity two bounds how far rendering runs ahead: put blocks until the consumer
             * takes a frame.
             */
            LinkedBlockingQueue<CachedFrame> queue;
            /**
             * Released once when run returns, so cancel can wait for the worker to stop.
             */
            final Semaphore finished;

            public FrameWorker(int startTime) {
                nextTime = startTime;
                queue = new LinkedBlockingQueue<>(2);
                finished = new Semaphore(0);
            }

            public void cancel() {
                // Clearing frees a slot, so a worker blocked in put finishes it, sees the flag and
                // leaves the loop; acquire waits for that.
                cancelled = true;
                queue.clear();
                try {
                    finished.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void run() {
                while (!cancelled) {
                    try {
                        // A true result from renderAt is treated as the end of the sequence.
                        if (renderAt(nextTime)) {
                            putEndMarker();
                            break;
                        }

                        CachedFrame spare = null;
                        synchronized (spareFrames) {
                            if (spareFrames.size() > 0) {
                                spare = spareFrames.remove(0);
                            }
                        }
                        // The source bitmap is overwritten by the next renderAt, so each queued
                        // frame needs its own pixels, drawn into a spare or copied.
                        Bitmap frame = getSource();
                        CachedFrame cf;
                        if (spare != null) {
                            canvas.setBitmap(spare.bitmap);
                            canvas.drawBitmap(frame, 0, 0, paint);
                            canvas.setBitmap(null);
                            cf = spare;
                            cf.timestamp = nextTime;
                            cf.duration = frameInterval;
                        } else {
                            // The copy is mutable so it can later be drawn into as a spare.
                            frame = frame.copy(Bitmap.Config.ARGB_8888, true);
                            cf = new CachedFrame(frame, nextTime, frameInterval);
                        }

                        try {
                            queue.put(cf);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Example: starting at 1040 with frameInterval 40, frames are made for
                        // 1040, 1080, 1120 and so on.
                        nextTime += frameInterval;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An end marker after a failure lets the consumer stop instead of blocking
                        // in take.
                        putEndMarker();
                        break;
                    }
                }

                // The advance finished normally.
                // Or we are canceled before element is handled
                // Mark current task as finished
                finished.release();
            }

            private void putEndMarker() {
                // Marks the end of the frame sequence for the consumer.
                CachedFrame reachEnd = new CachedFrame(null, -1, -1);
                try {
                    queue.put(reachEnd);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //TODO: need refactor, duplicate code with the handler function in MockRecorder
    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 0)
            return;

        // Rescheduling first keeps the tick alive; stop and the failure path remove this message
        // again.
        handler.sendEmptyMessageDelayed(0, 16);

        // Example: baseTime 1000, clock 6000 and 1500 ms paused give currentTime 3500.
        currentTime = (int)(SystemClock.elapsedRealtime() - pausedDuration - baseTime);
        try {
            frameCount++;
            do {
                CachedFrame cf = cache.getPending();
                // Checked before the staleness test because the worker has exited after the
                // marker, so another take would block.
                if (cf != null && cf.timestamp == -1) {
                    SLogger.infoFormatted("CachedMockRecorder handleMessage stop, frameCount %d", frameCount);
                    stop(true);
                    break;
                }
                // Example: frameInterval 40, currentTime 130: a pending frame at 80 ends at 120
                // and is skipped; the next, at 120, covers 130 and is shown.
                if (cf == null || cf.timestamp + cf.duration <= currentTime) {
                    cache.takeNext();
                } else {
                    if (cf.timestamp <= currentTime && cf.timestamp + cf.duration > currentTime) {
                        emitFrame(cf.bitmap, currentTime);
                    }
                    break;
                }
            } while (true);
        } catch (Exception e) {
            // Any failure tears playback down and reports onFinished(false).
            super.stop(false);
            stopped = true;
            handler.removeMessages(0);
            if (cache != null) {
                cache.cancel();
                cache.executor.shutdown();
                cache = null;
            }

            if (listener != null)
                listener.onFinished(false);
        }
    }
}
