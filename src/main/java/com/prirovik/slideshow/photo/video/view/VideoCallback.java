package com.prirovik.slideshow.photo.video.view;

/**
 * Told by the music player when the clip it was given cannot be played (none, no path, or a
 * missing file).
 */
public interface VideoCallback {
    void onClipInvalid();
}
