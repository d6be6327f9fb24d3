/*
 * Search results over device audio, subtitled with the duration and the file's name taken from its
 * path, as in the device list.
 */
package com.prirovik.music.adapter.search;

import com.prirovik.music.beans.Music;

import java.io.File;

/**
 * Device audio found by title.
 */
public class LocalMusicAdapter extends BaseMusicAdapter<SearchViewHolder> {

    @Override
    protected String subtitle(Music music) {
        return formatDuration(music.getDuration()) + "  ·  " + new File(music.getDownloadUrl()).getName();
    }
}
