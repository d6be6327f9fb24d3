package com.prirovik.video;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameRecorder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

/**
 * Writes the frames as H.264 (yuv420p) in an mp4 through FFmpeg. The frames are drawn on a
 * bitmap of the requested size; the video gets the nearest even size below it, which H.264 in
 * yuv420p needs. The encoder opens on the first queued frame, at the frame rate that the frame's
 * duration gives, so that each frame keeps its own time.
 */
abstract class FFmpegFrameEncoder implements FrameEncoder {

    static {
        avutil.av_log_set_level(avutil.AV_LOG_ERROR);
    }

    private final String path;
    private final int width;
    private final int height;
    private final int bitrate;
    private final int frameRate;

    private final Bitmap frame;
    private final Canvas canvas;
    private final int[] pixels;
    private final ByteBuffer buffer;
    private boolean locked;

    private FFmpegFrameRecorder recorder;
    private long lastFrameNumber = -1;

    FFmpegFrameEncoder(String path, int width, int height, int bitrate, int frameRate) {
        if (width < 2 || height < 2) {
            throw new IllegalArgumentException("Video size " + width + "x" + height);
        }
        this.path = path;
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.frameRate = frameRate;
        frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(frame);
        pixels = new int[width * height];
        buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** the bitrate the video is encoded at, for a stream of frameRate frames a second */
    protected abstract int bitrateFor(double frameRate);

    protected int getBitrate() {
        return bitrate;
    }

    protected int getFrameRate() {
        return frameRate;
    }

    @Override
    public Canvas lockCanvas() {
        if (locked) {
            throw new IllegalArgumentException("The canvas is already locked.");
        }
        locked = true;
        return canvas;
    }

    @Override
    public void postCanvas(Canvas canvas) {
        if (canvas != this.canvas) {
            throw new IllegalArgumentException("Not the canvas of this encoder.");
        }
        locked = false;
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        // ARGB ints in little-endian order are the bytes B, G, R, A
        buffer.clear();
        IntBuffer ints = buffer.asIntBuffer();
        ints.put(pixels);
    }

    @Override
    public void queueFrame(long presentationTimeUs, long durationUs) {
        try {
            if (recorder == null) {
                double rate = durationUs > 0 ? 1000000d / durationUs : frameRate;
                recorder = new FFmpegFrameRecorder(path, width & ~1, height & ~1, 0);
                recorder.setFormat("mp4");
                recorder.setVideoCodec(avcodec.AV_CODEC_ID_H264);
                recorder.setPixelFormat(avutil.AV_PIX_FMT_YUV420P);
                recorder.setFrameRate(rate);
                recorder.setVideoBitrate(bitrateFor(rate));
                recorder.setGopSize((int) Math.max(1, Math.round(rate)));
                recorder.start();
            }
            long number = Math.round(presentationTimeUs * recorder.getFrameRate() / 1000000d);
            // a frame that falls on the time of the previous one is dropped: the stream's times must grow
            if (number <= lastFrameNumber) {
                return;
            }
            lastFrameNumber = number;
            recorder.setFrameNumber((int) number);
            recorder.recordImage(width, height, Frame.DEPTH_UBYTE, 4, width * 4, avutil.AV_PIX_FMT_BGRA, buffer);
        } catch (FrameRecorder.Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void endStream() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (FrameRecorder.Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void release() {
        if (recorder != null) {
            try {
                recorder.release();
            } catch (FrameRecorder.Exception e) {
                e.printStackTrace();
            }
            recorder = null;
        }
        frame.recycle();
    }
}
