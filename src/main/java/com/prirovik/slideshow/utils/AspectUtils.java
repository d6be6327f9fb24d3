package com.prirovik.slideshow.utils;

public class AspectUtils {

    /**
     * How a photo is fitted into the slideshow frame: kept at its own aspect, or as a square.
     */
    public enum AspectMode {
        ORIGINAL,
        SQUARE
    }
}
