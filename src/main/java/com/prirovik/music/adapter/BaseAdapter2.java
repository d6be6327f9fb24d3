package com.prirovik.music.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirovik.music.MusicClickListener;
import com.prirovik.music.R;
import com.prirovik.music.beans.Music;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Base of the music lists: holds the rows, redraws them when a preview changes state, and passes a
 * tap on a row's play button to the MusicClickListener and a tap on the row to the
 * ItemClickListener.
 */
public abstract class BaseAdapter2<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected static final int TYPE_MUSIC = 0;
    protected static final int TYPE_HEADER = 1;
    protected static final int TYPE_FOOTER = 2;
    protected static final int TYPE_KEYWORD = 3;

    protected final List<Object> data = new ArrayList<>();
    protected MusicClickListener musicClickListener;
    protected ItemClickListener itemClickListener;

    public void setData(List list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** Redraws the rows after a preview started, stopped or finished loading. */
    public void refresh() {
        notifyDataSetChanged();
    }

    public void setOnMusicClickListener(MusicClickListener listener) {
        this.musicClickListener = listener;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    protected static View inflate(ViewGroup parent, int layout) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }

    /** The second line of a track row. */
    protected String subtitle(Music music) {
        return formatDuration(music.getDuration());
    }

    protected static String formatDuration(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Shows a track and its preview state in a row made from R.layout.music_item_music. */
    protected void bindMusic(View row, final Music music) {
        TextView name = row.findViewById(R.id.music_name);
        TextView info = row.findViewById(R.id.music_info);
        ImageView play = row.findViewById(R.id.music_play);
        View loading = row.findViewById(R.id.music_loading);
        name.setText(music.getName());
        name.setSelected(music.isPlay() || music.isLoading());
        info.setText(subtitle(music));
        play.setImageResource(music.isPlay() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        play.setVisibility(music.isLoading() ? View.INVISIBLE : View.VISIBLE);
        loading.setVisibility(music.isLoading() ? View.VISIBLE : View.GONE);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (musicClickListener != null) {
                    musicClickListener.onMusicClick(music);
                }
            }
        });
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(music);
                }
            }
        });
    }

    public interface ItemClickListener {
        void onItemClick(Music music);
    }

    public interface OnKeywordClickListener {
        void onKeywordClick(String keyword);
    }

    /** A plain holder for rows bound straight from their views. */
    public static class RowHolder extends RecyclerView.ViewHolder {
        public RowHolder(View itemView) {
            super(itemView);
        }
    }
}
