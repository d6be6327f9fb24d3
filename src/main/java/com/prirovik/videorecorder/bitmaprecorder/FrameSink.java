package com.prirovik.videorecorder.bitmaprecorder;

/**
 * Draws the frames of a recording into the recorder's source bitmap.
 */
public interface FrameSink {

    /**
     * Draws the frame at time (milliseconds). Returns true when time is past the end, and then
     * nothing is drawn.
     */
    boolean render(int time, int frameRate);

    /** milliseconds */
    int getDuration();

    /** back to the start, before a new run */
    void reset();

    /** frees what the sink holds */
    void close();
}
