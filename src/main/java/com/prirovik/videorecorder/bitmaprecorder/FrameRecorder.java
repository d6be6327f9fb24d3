/*
 * Base for recorders that draw frames from a FrameSink into a shared source bitmap. start resets
 * the sink, takes its total duration and hands off to the subclass's onStart; the subclass then
 * calls renderAt once per frame time until it returns true. Each renderAt clears the bitmap to
 * opaque black and lets the sink draw into it; on supported devices it also queues a background
 * decode of a photo from PhotoCache picked from how far through the duration the frame lies.
 */
package com.prirovik.videorecorder.bitmaprecorder;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.prirovik.videorecorder.bitmap.ScaleMode;
import com.prirovik.videorecorder.gl.RecorderListener;
import com.prirovik.zenutilis.DeviceSupport;
import com.prirovik.zenutilis.Photo;
import com.prirovik.zenutilis.PhotoCache;
import com.prirovik.zenutilis.SLogger;
import com.prirovik.zenutilis.Settings2;

public abstract class FrameRecorder {

    protected Bitmap source;

    /** output frame rate, frames per second */
    protected int frameRate;
    /** milliseconds */
    protected int frameInterval;
    protected int bitrate;
    /** video width */
    protected int width;
    /** video height */
    protected int height;

    /** milliseconds */
    protected int currentTime;
    /** milliseconds */
    protected int duration;

    protected volatile RecorderListener listener;

    protected FrameSink sink;

    private boolean running;

    protected FrameRecorder(Bitmap source, int frameRate, int bitrate) {
        this.source = source;
        this.frameRate = frameRate;
        this.bitrate = bitrate;
        // Integer division truncates the interval. Example: 30 fps gives 33 ms, so 30 frames span
        // 990 ms; a frameRate of 0 throws ArithmeticException.
        this.frameInterval = 1000 / this.frameRate;
        this.width = source.getWidth();
        this.height = source.getHeight();
    }

    /**
     * Dropping the listener stops any further callbacks from reaching it, and the sink is closed
     * once and cleared.
     */
    public void release() {
        SLogger.infoFormatted("FrameRecorder release");
        listener = null;
        if (sink != null) {
            sink.close();
            sink = null;
        }
    }

    public void setListener(RecorderListener listener) {
        this.listener = listener;
    }

    /**
     * duration is read here and read again in start, after the sink is reset.
     */
    public void setSink(FrameSink sink) {
        this.sink = sink;
        this.duration = sink.getDuration();
    }

    public FrameSink getSink() {
        return this.sink;
    }

    public Bitmap getSource() {
        return source;
    }

    public int getCurrentTime() {
        return this.currentTime;
    }

    protected boolean renderAt(final int time) {

        if (DeviceSupport.isSupported()) {

            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    int size = PhotoCache.getInstance().getPhotos().size();
                    // Picks the photo one past the one matching this time. Example: time 5000 of
                    // 10000 ms with 10 photos gives scale 5.0 and index 6; indexes outside the
                    // list are skipped.
                    float scale = time * 100f / duration * size / 100f;

                    int index = (int) scale + 1;
                    if (index > 0 && index < PhotoCache.getInstance().getPhotos().size()) {
                        Photo photo = PhotoCache.getInstance().getPhotos().get(index);
                        String photoPath = photo.getPath(true);
                        if (photo.getScaleType() == Photo.ScaleType.CENTER_CROP) {
                            ScaleMode.decodeCenterCrop(photoPath, Settings2.width, Settings2.height, false);
                        } else {
                            ScaleMode.decodeCenterInside(photoPath, Settings2.width, Settings2.height, false);
                        }
                    }
                }
            });
        }

        // Each frame starts from a blank opaque black bitmap, so nothing drawn in the previous
        // frame carries over.
        clearSource();
        return renderSink(time);

    }

    protected void clearSource() {
        source.eraseColor(0xFF000000);
    }

    /**
     * Returns true when the sink has no frame at this time; with no sink set, every call reports
     * the end.
     */
    protected boolean renderSink(int time) {
        if (sink != null) {
            return sink.render(time, frameRate);
        }
        return true;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * setSink must be called first, since the sink is reset here; a second start without a stop in
     * between throws.
     */
    public void start() {
        if (running) {
            throw new IllegalStateException();
        }
        running = true;
        currentTime = 0;

        sink.reset();
        duration = sink.getDuration();

        onStart();
    }

    /**
     * Only clears running; subclasses decide what keepFile means.
     */
    public void stop(boolean keepFile) {
        if (!running) {
            return;
        }
        running = false;
    }

    protected abstract void onStart();

    protected abstract void onProgress(int time, int duration);
}
