package com.zentertain.video.medialib;

import android.graphics.Bitmap;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;

/**
 * Stand-in for FrameExtractor of the media library com.zentertain.video.medialib (served by no
 * registry): decodes a video's frames to bitmaps through FFmpeg (org.bytedeco), on the calling
 * thread. extract returns when done; the callback hears every frame, then the end or an error.
 */
public class FrameExtractor {

    public interface OnFrameExtractingCallback {
        /**
         * A decoded frame. The bitmap is the extractor's and is drawn over by the next frame.
         * time and duration are microseconds from the start of the extracted part; rotation is the
         * video's (not applied); presentationTime is the frame's time in the file, microseconds.
         */
        void onFrameExtracting(long index, Bitmap frame, long time, long duration, int rotation,
                               long presentationTime);

        void onFrameExtractingError(Exception exception);

        void onFrameExtractingCompleted();
    }

    private final String path;
    private OnFrameExtractingCallback callback;

    public FrameExtractor(String path) {
        this.path = path;
    }

    public FrameExtractor setCallback(OnFrameExtractingCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Decodes from startSeconds (0 when negative) for durationSeconds (to the end when not
     * positive). With frameStep N above 0, one frame is skipped after every N delivered ones.
     */
    public void extract(double startSeconds, double durationSeconds, int frameStep) {
        FFmpegFrameGrabber grabber = null;
        try {
            MediaInfo info = FFmpegMedia.probe(path);
            grabber = FFmpegMedia.open(path);
            long startUs = startSeconds > 0 ? (long) (startSeconds * 1000000d) : 0;
            long endUs = durationSeconds > 0 ? startUs + (long) (durationSeconds * 1000000d) : Long.MAX_VALUE;
            if (startUs > 0) {
                grabber.setTimestamp(startUs, true);
            }
            double rate = grabber.getVideoFrameRate() > 0 ? grabber.getVideoFrameRate() : 30;
            long frameDuration = Math.round(1000000d / rate);

            Bitmap bitmap = null;
            int[] pixels = null;
            long index = 0;
            int delivered = 0;
            Frame frame;
            while ((frame = grabber.grabImage()) != null) {
                long pts = grabber.getTimestamp();
                if (pts < startUs) {
                    continue;
                }
                if (pts >= endUs) {
                    break;
                }
                if (frameStep > 0 && delivered == frameStep) {
                    // skip this one
                    delivered = 0;
                    continue;
                }
                bitmap = FFmpegMedia.toBitmap(frame, bitmap, pixels);
                long time = pts - startUs;
                // the step drops frames, so those left last longer
                long duration = frameStep > 0 ? frameDuration * (frameStep + 1) / frameStep : frameDuration;
                if (callback != null) {
                    callback.onFrameExtracting(index, bitmap, time, duration, info.getRotate(), pts);
                }
                index++;
                delivered++;
            }
            if (callback != null) {
                callback.onFrameExtractingCompleted();
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onFrameExtractingError(e);
            }
        } finally {
            FFmpegMedia.close(grabber);
        }
    }
}
