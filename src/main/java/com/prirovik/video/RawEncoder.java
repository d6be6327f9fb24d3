package com.prirovik.video;

/**
 * The plain encoder: the bitrate and frame rate given are the video's own.
 */
public class RawEncoder extends FFmpegFrameEncoder {

    public RawEncoder(String path, int width, int height, int bitrate, int frameRate) {
        super(path, width, height, bitrate, frameRate);
    }

    @Override
    protected int bitrateFor(double frameRate) {
        return getBitrate();
    }
}
