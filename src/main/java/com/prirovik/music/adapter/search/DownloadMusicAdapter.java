/*
 * Search results over downloads, subtitled with the duration and the stored file type, as in the
 * download list.
 */
package com.prirovik.music.adapter.search;

import com.prirovik.music.beans.Music;

/**
 * Downloaded tracks found by name.
 */
public class DownloadMusicAdapter extends BaseMusicAdapter<SearchViewHolder> {

    @Override
    protected String subtitle(Music music) {
        return formatDuration(music.getDuration()) + "  ·  " + music.getMedia();
    }
}
