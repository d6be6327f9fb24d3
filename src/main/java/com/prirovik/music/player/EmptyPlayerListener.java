/*
 * A PlayerListener whose three callbacks all do nothing.
 */
package com.prirovik.music.player;

public class EmptyPlayerListener
        implements PlayerListener {
    @Override
    public void onPlaybackCompleted() {

    }

    @Override
    public void onPlaybackStarted(int duration) {

    }

    @Override
    public void onError(int what) {

    }
}
