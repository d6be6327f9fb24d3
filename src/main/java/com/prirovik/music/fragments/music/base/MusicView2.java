/*
 * Contract for starting one track's preview with a listener for its state changes, and for
 * stopping playback.
 */
package com.prirovik.music.fragments.music.base;

import com.prirovik.music.beans.Music;
import com.prirovik.music.util.MusicPreviewPlayer;

/**
 * Methods for playing music preview tracks
 *
 */
public interface MusicView2 {

    void stopPlayback();

    void playMusic(Music music, MusicPreviewPlayer.OnPlayStateListener listener);
}
