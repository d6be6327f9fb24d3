package com.prirovik.videorecorder.bitmaprecorder.frame.model;

/**
 * One frame of a video, saved as a picture file: it is shown from timestamp for duration
 * (both in microseconds from the start of the clip).
 */
public class ExtractedFrame {

    private final String path;
    private final long timestamp;
    private final int duration;

    public ExtractedFrame(String path, long timestamp, int duration) {
        this.path = path;
        this.timestamp = timestamp;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    /** microseconds */
    public long getTimestamp() {
        return timestamp;
    }

    /** microseconds */
    public int getDuration() {
        return duration;
    }
}
