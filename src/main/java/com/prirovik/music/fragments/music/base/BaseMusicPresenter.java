/*
 * Presenter base that keeps one MusicPreviewPlayer and reuses it while the same state listener is
 * passed in. A different listener stops the old player and builds a new one. loadNextPage does
 * nothing here.
 */
package com.prirovik.music.fragments.music.base;

import com.prirovik.music.beans.Music;
import com.prirovik.music.util.MusicPreviewPlayer;

public abstract class BaseMusicPresenter implements MusicPresenter {

    private Music music;
    private MusicPreviewPlayer player;
    private MusicPreviewPlayer.OnPlayStateListener listener;

    @Override
    public void playMusic(final Music music, MusicPreviewPlayer.OnPlayStateListener listener) {
        if (music == null) {
            return;
        }
        if (this.music != music) {
            this.music = music;
        }

        // Listeners are compared by identity, so the list fragment's new UiThreadCallback on each
        // tap replaces the player every time.
        if (player == null || this.listener != listener) {
            if (player != null) {
                player.stop();
            }
            this.listener = listener;
            player = new MusicPreviewPlayer(listener);
        }
        player.play(music);
    }

    @Override
    public void stopPlayback() {
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public void loadNextPage() {

    }
}
