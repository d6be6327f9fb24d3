package com.prirovik.slideshow.sound;

/**
 * Test helper: the peak level of each 100 ms of a file's audio, 0..1, through the waveform's decoder
 * (frames of 20 ms).
 */
public final class AudioLevels {
    private AudioLevels() {
    }

    public static float[] of(String path) throws Exception {
        FrameExtractor2 sound = FrameExtractor2.load(path);
        float[] peaks = new float[sound.getNumFrames() / 5];
        for (int i = 0; i < peaks.length * 5; i++) {
            peaks[i / 5] = Math.max(peaks[i / 5], sound.getFrameGains()[i] / 32768f);
        }
        return peaks;
    }
}
