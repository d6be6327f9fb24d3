package com.prirovik.video;

/**
 * The fast encoder. It is given a "relative" frame rate, the rate at which the frames are made,
 * and a bitrate for that rate (the same bits per frame as the real stream); the video is written
 * at the rate of the frames' own times, with the bitrate brought back to it.
 */
public class VideoCanvasEncoder extends FFmpegFrameEncoder {

    public VideoCanvasEncoder(String path, int width, int height, int bitrate, int frameRate) {
        super(path, width, height, bitrate, frameRate);
    }

    @Override
    protected int bitrateFor(double frameRate) {
        return (int) Math.max(1, (long) getBitrate() * frameRate / Math.max(1, getFrameRate()));
    }
}
