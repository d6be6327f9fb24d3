/*
 * Decodes a sound file into a compact list of peak levels for drawing its waveform. The static
 * load method is the only way to build one. It checks the path, pulls sample buffers from an
 * FFmpegFrameGrabber and keeps a running peak and sample count that carry across buffers. When a
 * frame fills, its peak is stored in a growing array, and any partly filled last frame is stored
 * after decoding ends. The getters then read the count, the gains and the duration derived from
 * that count.
 */
package com.prirovik.slideshow.sound;

import android.text.TextUtils;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ShortBuffer;
import java.util.Arrays;

/**
 * A decoded sound file for drawing its waveform: the track is decoded through FFmpeg to mono at a
 * low rate and cut into frames of FRAME_SIZE samples, each kept as its peak level (0..32767).
 */
public class FrameExtractor2 {
    private static final int SAMPLE_RATE = 8000;
    /**
     * At 8000 samples a second, 160 samples make one frame of 20 ms.
     */
    private static final int FRAME_SIZE = 160;

    private final int[] frameGains;
    private final int numFrames;

    private FrameExtractor2(int[] frameGains, int numFrames) {
        this.frameGains = frameGains;
        this.numFrames = numFrames;
    }

    public static FrameExtractor2 load(String path) throws IOException {
        // A null, empty or missing path throws FileNotFoundException before FFmpeg opens anything.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            throw new FileNotFoundException(String.valueOf(path));
        }
        // The array doubles when full, so its length can exceed numFrames; only the first
        // numFrames entries are levels.
        int[] gains = new int[1024];
        int frames = 0;
        // peak and inFrame live outside the loop, so one 160-sample frame may span two decoded
        // buffers.
        int peak = 0;
        int inFrame = 0;
        try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(path)) {
            grabber.setSampleMode(FrameGrabber.SampleMode.SHORT);
            grabber.setSampleRate(SAMPLE_RATE);
            grabber.setAudioChannels(1);
            grabber.start();
            Frame frame;
            while ((frame = grabber.grabSamples()) != null) {
                if (frame.samples == null) {
                    continue;
                }
                // Only channel 0 is read, which is the whole signal since mono was requested.
                ShortBuffer samples = (ShortBuffer) frame.samples[0];
                for (int i = samples.position(); i < samples.limit(); i++) {
                    // The widening to int keeps -32768 from overflowing in abs; it becomes 32768
                    // and is clamped to 32767 when stored.
                    peak = Math.max(peak, Math.abs((int) samples.get(i)));
                    if (++inFrame == FRAME_SIZE) {
                        if (frames == gains.length) {
                            gains = Arrays.copyOf(gains, gains.length * 2);
                        }
                        gains[frames++] = Math.min(peak, Short.MAX_VALUE);
                        peak = 0;
                        inFrame = 0;
                    }
                }
            }
            grabber.stop();
        }
        // Leftover samples still make a last, shorter frame; e.g. 1000 samples give 6 full frames
        // plus one of 40.
        if (inFrame > 0) {
            if (frames == gains.length) {
                gains = Arrays.copyOf(gains, gains.length + 1);
            }
            gains[frames++] = Math.min(peak, Short.MAX_VALUE);
        }
        return new FrameExtractor2(gains, frames);
    }

    public int getNumFrames() {
        return numFrames;
    }

    /** Peak level of each frame, 0..32767. */
    public int[] getFrameGains() {
        return frameGains;
    }

    /** Length of the decoded track in ms. */
    public int getDuration() {
        // The long product avoids int overflow; e.g. 400 frames give 400*160*1000/8000 = 8000 ms.
        return (int) ((long) numFrames * FRAME_SIZE * 1000 / SAMPLE_RATE);
    }
}
