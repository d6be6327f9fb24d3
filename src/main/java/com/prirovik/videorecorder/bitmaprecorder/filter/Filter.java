package com.prirovik.videorecorder.bitmaprecorder.filter;

/**
 * A frame filter held by a recorder; released with it.
 */
public interface Filter {

    void release();
}
