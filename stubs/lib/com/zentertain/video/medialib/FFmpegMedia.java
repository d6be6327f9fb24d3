package com.zentertain.video.medialib;

import android.graphics.Bitmap;

import org.bytedeco.ffmpeg.avcodec.AVCodecParameters;
import org.bytedeco.ffmpeg.avformat.AVFormatContext;
import org.bytedeco.ffmpeg.avformat.AVStream;
import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

/**
 * Part of the stand-in for the media library: the FFmpeg (org.bytedeco) work that its classes
 * share. Video frames are decoded as BGRA, which read as little-endian ints are Android's ARGB.
 */
final class FFmpegMedia {

    static {
        avutil.av_log_set_level(avutil.AV_LOG_ERROR);
    }

    private FFmpegMedia() {
    }

    /** a grabber over path, started, decoding video to BGRA */
    static FFmpegFrameGrabber open(String path) throws FFmpegFrameGrabber.Exception {
        FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(path);
        grabber.setPixelFormat(avutil.AV_PIX_FMT_BGRA);
        grabber.start();
        return grabber;
    }

    static void close(FFmpegFrameGrabber grabber) {
        if (grabber == null) {
            return;
        }
        try {
            grabber.stop();
            grabber.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static MediaInfo probe(String path) throws FFmpegFrameGrabber.Exception {
        FFmpegFrameGrabber grabber = open(path);
        try {
            double mediaDuration = Math.max(0, grabber.getLengthInTime()) / 1000000d;
            double videoDuration = 0;
            String codec = null;
            AVFormatContext context = grabber.getFormatContext();
            for (int i = 0; i < context.nb_streams(); i++) {
                AVStream stream = context.streams(i);
                AVCodecParameters parameters = stream.codecpar();
                if (parameters.codec_type() == avutil.AVMEDIA_TYPE_VIDEO && codec == null) {
                    codec = avcodec.avcodec_get_name(parameters.codec_id()).getString();
                    if (stream.duration() > 0) {
                        videoDuration = stream.duration() * avutil.av_q2d(stream.time_base());
                    }
                }
            }
            boolean hasVideo = grabber.hasVideo();
            if (hasVideo && videoDuration <= 0) {
                videoDuration = mediaDuration;
            }
            int rotate = 0;
            if (hasVideo) {
                // the display matrix gives the counter-clockwise turn; the library reports clockwise
                rotate = (int) Math.round(-grabber.getDisplayRotation());
                rotate = ((rotate % 360) + 360) % 360;
            }
            return new MediaInfo(mediaDuration, videoDuration,
                    hasVideo ? grabber.getImageWidth() : 0, hasVideo ? grabber.getImageHeight() : 0,
                    rotate, hasVideo ? (int) Math.round(grabber.getVideoFrameRate()) : 0,
                    hasVideo, grabber.hasAudio(), hasVideo ? codec : null);
        } finally {
            close(grabber);
        }
    }

    /**
     * The frame's picture in bitmap (made when null or of another size). Returns the bitmap.
     */
    static Bitmap toBitmap(Frame frame, Bitmap bitmap, int[] pixels) {
        int w = frame.imageWidth, h = frame.imageHeight;
        if (bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        if (pixels == null || pixels.length < w * h) {
            pixels = new int[w * h];
        }
        ByteBuffer data = ((ByteBuffer) frame.image[0]).duplicate().order(ByteOrder.LITTLE_ENDIAN);
        int strideInts = frame.imageStride / 4;
        IntBuffer ints = data.asIntBuffer();
        for (int y = 0; y < h; y++) {
            ints.position(y * strideInts);
            ints.get(pixels, y * w, w);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
