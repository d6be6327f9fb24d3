/*
 * Binds device tracks into the track row layout, with a subtitle that pairs the duration with the
 * file's name.
 */
package com.prirovik.music.adapter;

import android.view.ViewGroup;

import com.prirovik.music.R;
import com.prirovik.music.beans.Music;

import java.io.File;

/**
 * Audio files found on the device.
 */
public class LocalAdapter extends BaseAdapter2<BaseAdapter2.RowHolder> {

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(inflate(parent, R.layout.music_item_music));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        bindMusic(holder.itemView, (Music) data.get(position));
    }

    @Override
    protected String subtitle(Music music) {
        // A device track has an empty media, so getDownloadUrl returns the raw path here.
        // File.getName keeps the last segment: "/sdcard/Music/song.mp3" gives "song.mp3".
        return formatDuration(music.getDuration()) + "  ·  " + new File(music.getDownloadUrl()).getName();
    }
}
