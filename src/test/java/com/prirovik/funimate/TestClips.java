/*
 * Writes a small mp4 with FFmpegFrameRecorder. Each frame is one solid colour, chosen by the
 * second it falls in, and mono AAC carries an optional sine tone. Tests decode the result and read
 * a pixel to tell which source second a frame came from.
 */
package com.prirovik.funimate;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

/**
 * Short test videos made with FFmpeg: H.264 at 30 fps, second n filled with COLORS[n % 4], with a
 * 440 Hz tone when asked.
 */
public final class TestClips {
    /**
     * 0xRRGGBB values. Seconds 0 to 3 are red, green, blue and yellow; second 4 starts over at
     * red.
     */
    public static final int[] COLORS = {0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00};

    private TestClips() {
    }

    public static File make(File out, int seconds, int width, int height, boolean audio) throws Exception {
        // The result of mkdirs is not checked. A folder that cannot be made only shows up when
        // recording starts.
        out.getParentFile().mkdirs();
        // Zero audio channels means the file gets no audio stream at all.
        FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(out, width, height, audio ? 1 : 0);
        recorder.setFormat("mp4");
        recorder.setVideoCodec(avcodec.AV_CODEC_ID_H264);
        recorder.setPixelFormat(avutil.AV_PIX_FMT_YUV420P);
        recorder.setFrameRate(30);
        // A key frame at least every 10 frames, which is every third of a second at 30 fps.
        recorder.setGopSize(10);
        if (audio) {
            recorder.setAudioCodec(avcodec.AV_CODEC_ID_AAC);
            recorder.setSampleRate(44100);
        }
        recorder.start();
        Frame frame = new Frame(width, height, Frame.DEPTH_UBYTE, 3);
        ByteBuffer pixels = (ByteBuffer) frame.image[0];
        int stride = frame.imageStride;
        for (int i = 0; i < seconds * 30; i++) {
            // i / 30 is the second index. Frame 45 is in second 1, which is green.
            int rgb = COLORS[(i / 30) % COLORS.length];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // The stride can be wider than width × 3, so rows are addressed by stride. For
                    // example, pixel (2, 1) sits at stride + 6.
                    int p = y * stride + x * 3;
                    // Bytes go in blue, green, red order, to match the BGR24 format passed to
                    // record.
                    pixels.put(p, (byte) (rgb & 0xFF));
                    pixels.put(p + 1, (byte) ((rgb >> 8) & 0xFF));
                    pixels.put(p + 2, (byte) ((rgb >> 16) & 0xFF));
                }
            }
            recorder.record(frame, avutil.AV_PIX_FMT_BGR24);
        }
        if (audio) {
            // 44100 samples for each second, with amplitude 8000 out of the 32767 a short can
            // hold.
            short[] tone = new short[44100 * seconds];
            for (int i = 0; i < tone.length; i++) {
                tone[i] = (short) (Math.sin(2 * Math.PI * 440 * i / 44100.0) * 8000);
            }
            // The whole tone is written in one call, after all the video frames.
            recorder.recordSamples(44100, 1, ShortBuffer.wrap(tone));
        }
        recorder.stop();
        recorder.release();
        return out;
    }
}
