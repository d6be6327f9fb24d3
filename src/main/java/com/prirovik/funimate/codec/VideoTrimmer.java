/*
 * Cuts a millisecond range out of a video with JavaCV's FFmpeg grabber and writes it to an
 * H.264/AAC mp4 through an FFmpeg recorder, re-timed by a speed factor. The builder methods only
 * store settings. trim() checks them, opens both the grabber and the recorder, and seeks to the
 * start. It then maps each source frame's timestamp onto a constant-rate output timeline,
 * repeating the previous picture to fill the slots, and passes audio samples through with a scaled
 * rate. Progress goes to an optional listener, and both native objects are released in the finally
 * block.
 */
package com.prirovik.funimate.codec;

import android.content.Context;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;

import java.io.File;
import java.io.IOException;

/**
 * Cuts [startTime, endTime] (ms) out of a video and re-times it by a speed factor into a new
 * H.264 mp4, so the output lasts (end - start) / speed. Frames are repeated or dropped to keep a
 * constant frame rate. trim() is synchronous.
 */
public class VideoTrimmer {

    public interface ProgressListener {
        /**
         * @param progress 0..1 of the range written
         */
        void onProgress(float progress);
    }

    private final Context context;
    private String input;
    private String output;
    private int startTime;
    /**
     * A value of -1 means up to the end of the video; trim() also caps any larger value at the
     * video's length.
     */
    private int endTime = -1;
    /**
     * The output lasts (end - start) / speed, so a 10 s range at 2.0 gives 5 s; trim() rejects
     * zero or negative values.
     */
    private float speed = 1f;
    private boolean withAudio = true;
    private ProgressListener progressListener;

    private VideoTrimmer(Context context) {
        this.context = context;
    }

    public static VideoTrimmer with(Context context) {
        // Only the application context is kept, so a trimmer that is held on to does not keep an
        // activity alive.
        return new VideoTrimmer(context.getApplicationContext());
    }

    public VideoTrimmer input(String path) {
        input = path;
        return this;
    }

    public VideoTrimmer output(String path) {
        output = path;
        return this;
    }

    public VideoTrimmer startTime(int ms) {
        startTime = ms;
        return this;
    }

    public VideoTrimmer endTime(int ms) {
        endTime = ms;
        return this;
    }

    public VideoTrimmer speed(float speed) {
        this.speed = speed;
        return this;
    }

    public VideoTrimmer withAudio(boolean withAudio) {
        this.withAudio = withAudio;
        return this;
    }

    public VideoTrimmer progress(ProgressListener listener) {
        progressListener = listener;
        return this;
    }

    public void trim() throws IOException {
        if (input == null || output == null || speed <= 0) {
            throw new IllegalArgumentException("input, output and a positive speed are needed");
        }
        File parent = new File(output).getParentFile();
        // The recorder opens the output path directly, so a missing parent directory is created
        // first.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Created outside the try so that the finally block can release it even when start()
        // throws.
        FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(input);
        FFmpegFrameRecorder recorder = null;
        try {
            grabber.start();
            long durationUs = grabber.getLengthInTime();
            long startUs = Math.max(0, startTime * 1000L);
            // For example, endTime 12000 on an 8 s video gives endUs 8,000,000. An empty or
            // inverted range fails with an IOException before the recorder exists.
            long endUs = endTime < 0 ? durationUs : Math.min(endTime * 1000L, durationUs);
            if (endUs <= startUs) {
                throw new IOException("empty range " + startTime + "-" + endTime + " ms of " + input);
            }
            double fps = grabber.getVideoFrameRate();
            // A missing rate (0) or one above 60 falls back to 30 fps, which makes frameUs below
            // 33,333 µs.
            if (fps <= 0 || fps > 60) {
                fps = 30;
            }
            // Sizes are rounded down to even values because YUV420P halves the chroma planes:
            // 1081x721 becomes 1080x720.
            int width = grabber.getImageWidth() / 2 * 2;
            int height = grabber.getImageHeight() / 2 * 2;
            boolean audio = withAudio && grabber.getAudioChannels() > 0;

            recorder = new FFmpegFrameRecorder(output, width, height, audio ? grabber.getAudioChannels() : 0);
            recorder.setFormat("mp4");
            recorder.setVideoCodec(avcodec.AV_CODEC_ID_H264);
            recorder.setPixelFormat(avutil.AV_PIX_FMT_YUV420P);
            recorder.setFrameRate(fps);
            // The bitrate is 4 per pixel with a 1 Mbit/s floor: 1280x720 gives 3,686,400, while
            // 320x240 (307,200) is raised to 1,000,000.
            recorder.setVideoBitrate(Math.max(1_000_000, width * height * 4));
            recorder.setDisplayRotation(grabber.getDisplayRotation());
            if (audio) {
                recorder.setAudioCodec(avcodec.AV_CODEC_ID_AAC);
                recorder.setSampleRate(grabber.getSampleRate());
                recorder.setAudioBitrate(128_000);
            }
            recorder.start();

            // The seek can still yield frames before startUs, and the check in the loop drops
            // those.
            grabber.setTimestamp(startUs);
            long frameUs = Math.round(1_000_000 / fps);
            // This is the length of the output timeline in microseconds; slots at multiples of
            // frameUs are filled until it is reached.
            long outEndUs = (long) ((endUs - startUs) / speed);
            long outIndex = 0;
            Frame previous = null;
            Frame frame;
            // grab() returns both audio and video frames when audio is kept, while grabImage()
            // skips audio entirely.
            while ((frame = audio ? grabber.grab() : grabber.grabImage()) != null) {
                long ts = frame.timestamp;
                if (ts < startUs) {
                    continue;
                }
                if (ts >= endUs) {
                    break;
                }
                if (frame.samples != null) {
                    // Played back faster or slower: the samples are taken as recorded at
                    // rate * speed and resampled to the output rate.
                    recorder.recordSamples((int) (grabber.getSampleRate() * speed),
                            grabber.getAudioChannels(), frame.samples);
                    continue;
                }
                if (frame.image == null) {
                    continue;
                }
                // The source offset is mapped onto the output. At speed 0.5, a frame 33,333 µs
                // into the range lands at 66,666 µs, so at 30 fps the frame before it fills slots
                // 0 and 1.
                long outUs = (long) ((ts - startUs) / speed);
                // Each output slot before this frame's time shows the frame before it.
                if (previous != null) {
                    while (outIndex * frameUs < outUs && outIndex * frameUs < outEndUs) {
                        recorder.record(previous);
                        outIndex++;
                    }
                }
                if (previous != null) {
                    previous.close();
                }
                // The held frame is a clone because the grabber may refill the returned Frame on
                // the next grab; the clone held before it is closed first to free its buffers.
                previous = frame.clone();
                // Progress is the source position within the range, not the number of output slots
                // written.
                notifyProgress((float) (ts - startUs) / (endUs - startUs));
            }
            if (previous != null) {
                // The last held picture is written at least once, then repeats until the output
                // reaches outEndUs, so the tail of the range keeps its length. If no video frame
                // fell in the range, no picture is written.
                do {
                    recorder.record(previous);
                    outIndex++;
                } while (outIndex * frameUs < outEndUs);
                previous.close();
            }
            recorder.stop();
            // Progress reaches 1 only after stop() has returned.
            notifyProgress(1f);
        } catch (FFmpegFrameGrabber.Exception | FFmpegFrameRecorder.Exception e) {
            // FFmpeg errors are rewrapped with the input path; the empty-range IOException is not
            // one of these types and passes through unchanged.
            throw new IOException("cannot trim " + input, e);
        } finally {
            if (recorder != null) {
                try {
                    // Release errors are dropped so that they do not replace an exception already
                    // thrown from the try block.
                    recorder.release();
                } catch (FFmpegFrameRecorder.Exception ignored) {
                }
            }
            try {
                grabber.release();
            } catch (FFmpegFrameGrabber.Exception ignored) {
            }
        }
    }

    private void notifyProgress(float progress) {
        if (progressListener != null) {
            // The value is clamped to 0..1, and the listener is called on whatever thread is
            // running trim().
            progressListener.onProgress(Math.min(1f, Math.max(0f, progress)));
        }
    }
}
