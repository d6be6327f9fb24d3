package com.prirovik.player.listener;

/**
 * Playback callbacks of the players in com.prirovik.player. Each method has an empty body, so a
 * listener overrides only the ones its screen needs.
 */
public abstract class PlayerListener {

    /**
     * Playback has started or resumed; the argument is the length of the media in ms.
     */
    public void onProgress(int duration) {
    }

    /**
     * AudioPlayer: the track played to its end.
     */
    public void onComplete() {
    }

    /**
     * VideoPlayer: the video played to its end.
     */
    public void onCompletion() {
    }

    /**
     * VideoPlayer2: playback reached the end position of the range.
     */
    public void onPlayEnd() {
    }
}
