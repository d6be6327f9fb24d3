/*
 * Playback hooks for play, progress, pause, reset and release, implemented by VideoPlayer2.
 */
package com.prirovik.slideshow.photo.video.playback;

public interface PlayerCallback {
    void onPlay();

    void onProgress(int progress);

    void onPause();

    void onReset();

    void onRelease();
}
