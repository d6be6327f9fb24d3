package com.prirovik.player;

import android.media.MediaPlayer;

import com.prirovik.player.listener.PlayerListener;
import com.prirovik.player.view.PlayView;

/**
 * Plays a whole video in a PlayView. The listener hears onProgress(duration) at each start and
 * onCompletion() at the end.
 */
public class VideoPlayer extends MediaPlayback {

    public VideoPlayer(PlayView view, String path) {
        super(path);
        playView = view;
        view.setSurfaceListener(this);
        prepare();
    }

    public void setPlayListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void play() {
        start();
    }

    public void resume() {
        start();
    }

    public MediaPlayer mediaPlayer() {
        return mediaPlayer;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playRequested = false;
        if (listener != null) {
            listener.onCompletion();
        }
    }
}
