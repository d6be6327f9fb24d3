/*
 * Shows a mood's tracks, and draws any non-Music item in the list as the footer row. Only tracks
 * are bound; the footer layout needs no data.
 */
package com.prirovik.music.adapter;

import android.view.ViewGroup;

import com.prirovik.music.R;
import com.prirovik.music.beans.Music;

/**
 * The tracks of one mood, with a "loading more" footer while another page may follow.
 */
public class MusicAdapter extends BaseAdapter2<BaseAdapter2.RowHolder> {

    @Override
    public int getItemViewType(int position) {
        // Any item that is not a Music, for instance an EmptyBeans marker, gets the footer view
        // type.
        return data.get(position) instanceof Music ? TYPE_MUSIC : TYPE_FOOTER;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(inflate(parent, viewType == TYPE_MUSIC ? R.layout.music_item_music : R.layout.music_item_footer));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        Object item = data.get(position);
        // Footer rows fall through here with nothing to bind.
        if (item instanceof Music) {
            bindMusic(holder.itemView, (Music) item);
        }
    }
}
