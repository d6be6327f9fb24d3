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

    /** Volume 0..1, kept for every later start and applied now if prepared. */
    public void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null && prepared) {
            mediaPlayer.setVolume(volume, volume);
        }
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
