package com.prirovik.slideshow.main.frame;

/**
 * One frame overlay: an image in the assets, drawn over the whole video.
 */
public class FrameItem {
    private final String path;

    public FrameItem(String path) {
        this.path = path;
    }

    /** The asset path, e.g. "images/frame/frame_1.png"; null for the "no frame" item. */
    public String getPath() {
        return path;
    }
}
