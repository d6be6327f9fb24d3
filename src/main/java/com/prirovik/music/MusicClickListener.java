package com.prirovik.music;

import com.prirovik.music.beans.Music;

/**
 * A tap on a row's play button.
 */
public interface MusicClickListener {
    void onMusicClick(Music music);
}
