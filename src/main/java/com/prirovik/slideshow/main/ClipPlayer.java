package com.prirovik.slideshow.main;

import android.media.MediaPlayer;

import com.prirovik.slideshow.main.model.VideoClip;

import java.io.IOException;

/**
 * Plays a clip's track at the clip's volume. A track that cannot be opened leaves the player
 * silent: play does nothing and isPlaying stays false.
 */
public class ClipPlayer {
    private MediaPlayer player;
    private boolean prepared;

    public ClipPlayer(VideoClip clip) {
        player = new MediaPlayer();
        try {
            player.setDataSource(clip.getPath());
            player.prepare();
            float volume = clip.getVolume() / 100f;
            player.setVolume(volume, volume);
            prepared = true;
        } catch (IOException | RuntimeException e) {
            prepared = false;
        }
    }

    public void play() {
        if (prepared && !player.isPlaying()) {
            player.start();
        }
    }

    public void pause() {
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    /** Pauses and goes back to the start of the track. */
    public void reset() {
        if (prepared) {
            pause();
            player.seekTo(0);
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public void seekTo(int position) {
        if (prepared) {
            player.seekTo(position);
        }
    }
}
