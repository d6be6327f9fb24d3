/*
 * Binds each downloaded track into the track row layout, with a single view type. The subtitle
 * shows the duration and the stored file type.
 */
package com.prirovik.music.adapter;

import android.view.ViewGroup;

import com.prirovik.music.R;
import com.prirovik.music.beans.Music;

/**
 * Downloaded tracks; the rows sit in a SwipeRecyclerView whose menu removes them.
 */
public class DownloadAdapter extends BaseAdapter2<BaseAdapter2.RowHolder> {

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(inflate(parent, R.layout.music_item_music));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        // Every item is cast to Music, so the list must hold only tracks; any other item throws
        // ClassCastException.
        bindMusic(holder.itemView, (Music) data.get(position));
    }

    @Override
    protected String subtitle(Music music) {
        return formatDuration(music.getDuration()) + "  ·  " + music.getMedia();
    }
}
