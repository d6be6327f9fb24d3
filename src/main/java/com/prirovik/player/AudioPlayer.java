package com.prirovik.player;

import android.media.MediaPlayer;

import com.prirovik.player.listener.PlayerListener;

/**
 * Plays one audio file. prepare() loads it; play() or resume() start it (at once, or as soon as it
 * is prepared). The listener hears onProgress(duration) at each start and onComplete() at the end.
 */
public class AudioPlayer extends MediaPlayback {

    public AudioPlayer(String path) {
        super(path);
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void play() {
        start();
    }

    public void resume() {
        start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Still counts as playing, so a prepare() from the listener starts the track again. After a
        // playback error (not prepared) the listener is not told, so a broken file is not prepared
        // again and again.
        if (listener != null && prepared) {
            listener.onComplete();
        }
    }
}
