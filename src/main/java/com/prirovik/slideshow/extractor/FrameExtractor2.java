package com.prirovik.slideshow.extractor;

import android.text.TextUtils;

import com.prirovik.slideshow.main.model.VideoClip;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ShortBuffer;

/**
 * Cuts a sound track into the audio of an export, through FFmpeg. Audio is handled as frames of
 * FRAME_SIZE stereo samples at SAMPLE_RATE: the cut is placed at a start frame of the output, with
 * silence before it, and the clip's fades and volume are applied to it.
 */
public class FrameExtractor2 {
    public static final int SAMPLE_RATE = 44100;
    public static final int CHANNELS = 2;
    public static final int FRAME_SIZE = 1024;
    /** Longest fade in or out, in ms; a shorter cut fades over half its length. */
    private static final int FADE_MS = 2000;

    private final String path;
    private VideoClip clip;

    private FrameExtractor2(String path) {
        this.path = path;
    }

    public static FrameExtractor2 create(String path) throws IOException {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            throw new FileNotFoundException(String.valueOf(path));
        }
        return new FrameExtractor2(path);
    }

    /** The clip whose fades and volume the cut gets. */
    public void setClip(VideoClip clip) {
        this.clip = clip;
    }

    /** The frame that holds the given time, e.g. 1000 ms gives frame 43. */
    public static int timeToFrame(int timeMs) {
        return (int) ((long) timeMs * SAMPLE_RATE / FRAME_SIZE / 1000);
    }

    /** Length of an audio or video file in ms, 0 when it cannot be read. */
    public static int probeDuration(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return 0;
        }
        try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(path)) {
            grabber.start();
            return (int) (grabber.getLengthInTime() / 1000);
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Writes an AAC file of totalFrames frames: silence up to startFrame, then count frames of the
     * track from clipStartFrame on, then silence to the end. The cut stops early when the track or
     * the output ends.
     */
    public void extractFrames(File output, int clipStartFrame, int count, int totalFrames, int startFrame) throws IOException {
        int volume = clip == null ? 100 : clip.getVolume();
        boolean fadeIn = clip != null && clip.isFadeIn();
        boolean fadeOut = clip != null && clip.isFadeOut();
        long cutSamples = Math.max(0, Math.min((long) count, (long) totalFrames - startFrame)) * FRAME_SIZE;
        long fadeSamples = Math.min((long) FADE_MS * SAMPLE_RATE / 1000, cutSamples / 2);
        long skip = (long) clipStartFrame * FRAME_SIZE;
        long total = (long) totalFrames * FRAME_SIZE;

        try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(path);
             FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(output, CHANNELS)) {
            grabber.setSampleMode(FrameGrabber.SampleMode.SHORT);
            grabber.setSampleRate(SAMPLE_RATE);
            grabber.setAudioChannels(CHANNELS);
            grabber.start();

            recorder.setFormat("mp4");
            recorder.setAudioCodec(avcodec.AV_CODEC_ID_AAC);
            recorder.setSampleRate(SAMPLE_RATE);
            recorder.setAudioChannels(CHANNELS);
            recorder.setAudioBitrate(128000);
            recorder.start();

            long written = 0;
            long silence = Math.min((long) startFrame * FRAME_SIZE, total);
            written += writeSilence(recorder, silence);

            long cut = 0;
            Frame frame;
            while (cut < cutSamples && (frame = grabber.grabSamples()) != null) {
                if (frame.samples == null) {
                    continue;
                }
                ShortBuffer in = (ShortBuffer) frame.samples[0];
                int available = in.remaining() / CHANNELS;
                int offset = 0;
                if (skip > 0) {
                    int skipped = (int) Math.min(skip, available);
                    skip -= skipped;
                    offset = skipped;
                }
                int take = (int) Math.min(available - offset, cutSamples - cut);
                if (take <= 0) {
                    continue;
                }
                short[] out = new short[take * CHANNELS];
                for (int i = 0; i < take; i++) {
                    long position = cut + i;
                    float gain = volume / 100f;
                    if (fadeIn && position < fadeSamples) {
                        gain *= position / (float) fadeSamples;
                    }
                    if (fadeOut && cutSamples - position <= fadeSamples) {
                        gain *= (cutSamples - position) / (float) fadeSamples;
                    }
                    for (int c = 0; c < CHANNELS; c++) {
                        int value = Math.round(in.get(in.position() + (offset + i) * CHANNELS + c) * gain);
                        out[i * CHANNELS + c] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value));
                    }
                }
                recorder.recordSamples(SAMPLE_RATE, CHANNELS, ShortBuffer.wrap(out));
                cut += take;
            }
            written += cut;
            writeSilence(recorder, total - written);
            recorder.stop();
            grabber.stop();
        }
    }

    private static long writeSilence(FFmpegFrameRecorder recorder, long samples) throws IOException {
        long left = samples;
        short[] zeros = new short[FRAME_SIZE * CHANNELS];
        while (left > 0) {
            int n = (int) Math.min(left, FRAME_SIZE);
            recorder.recordSamples(SAMPLE_RATE, CHANNELS, ShortBuffer.wrap(zeros, 0, n * CHANNELS));
            left -= n;
        }
        return Math.max(0, samples);
    }
}
