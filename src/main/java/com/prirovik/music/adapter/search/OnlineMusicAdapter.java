package com.prirovik.music.adapter.search;

import com.prirovik.music.beans.Music;
import com.prirovik.music.util.MusicFiles;

/**
 * Tracks found on the music server; a track already downloaded says so.
 */
public class OnlineMusicAdapter extends BaseMusicAdapter<SearchViewHolder> {

    @Override
    protected String subtitle(Music music) {
        String duration = formatDuration(music.getDuration());
        return MusicFiles.isDownloaded(music) ? duration + "  ·  ✓" : duration;
    }
}
