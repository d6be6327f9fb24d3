package com.prirovik.slideshow.photo.video.listener;

/**
 * Playback events of the preview player.
 */
public interface PlayerListener {
    /** The preview is at position of totalDuration, both in ms. */
    void onPlaybackProgress(int position, int totalDuration);

    /** The preview recorder started. */
    void onPlaybackEnd();

    /** The preview played to its end and is back at the start. */
    void onPlaybackReset();
}
