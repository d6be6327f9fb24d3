/*
 * Callbacks BasePlayer uses for completion, start with the duration in milliseconds, and errors.
 */
package com.prirovik.music.player;

public interface PlayerListener {
    void onPlaybackCompleted();
    void onPlaybackStarted(int duration);
    void onError(int what);
}
