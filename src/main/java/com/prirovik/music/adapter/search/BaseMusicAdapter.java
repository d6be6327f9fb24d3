/*
 * Serves one list in three roles, chosen by each item's class: a String is a history keyword, a
 * Music is a track, and anything else is the footer. Keyword rows pass taps to two optional
 * listeners set from outside. Track rows go through the inherited bindMusic, with a subtitle that
 * each subclass supplies.
 */
package com.prirovik.music.adapter.search;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirovik.music.R;
import com.prirovik.music.adapter.BaseAdapter2;
import com.prirovik.music.beans.Music;

/**
 * A search list. Before a search it shows the keyword history (Strings): a tap on a keyword
 * searches it again and its "keep" button saves it to the top of the history. After a search it
 * shows the tracks found, with a footer while another page may follow.
 */
public abstract class BaseMusicAdapter<VH extends SearchViewHolder> extends BaseAdapter2<VH> {

    /**
     * Both listeners are optional; while one is null, the matching tap on a keyword row is
     * ignored.
     */
    private OnKeywordClickListener keywordClickListener;
    private OnKeywordSaveListener keywordSaveListener;

    public void setOnKeywordClickListener(OnKeywordClickListener listener) {
        this.keywordClickListener = listener;
    }

    public void setOnKeywordSaveListener(OnKeywordSaveListener listener) {
        this.keywordSaveListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = data.get(position);
        if (item instanceof String) {
            return TYPE_KEYWORD;
        }
        return item instanceof Music ? TYPE_MUSIC : TYPE_FOOTER;
    }

    @SuppressWarnings("unchecked")
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_KEYWORD ? R.layout.music_item_keyword
                : viewType == TYPE_MUSIC ? R.layout.music_item_music : R.layout.music_item_footer;
        // One holder class serves every view type. The unchecked cast holds only when VH is
        // SearchViewHolder itself, as in DownloadMusicAdapter, LocalMusicAdapter and
        // OnlineMusicAdapter.
        return (VH) new SearchViewHolder(inflate(parent, layout));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        Object item = data.get(position);
        if (item instanceof String) {
            final String keyword = (String) item;
            ((TextView) holder.itemView.findViewById(R.id.keyword_text)).setText(keyword);
            // The listener fields are read at tap time, so listeners set after binding still take
            // effect. The keyword is captured on each bind, so a recycled row reports its current
            // text.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (keywordClickListener != null) {
                        keywordClickListener.onKeywordClick(keyword);
                    }
                }
            });
            // The keep button has its own click handler, so a tap on it saves the keyword without
            // also running the row's search.
            holder.itemView.findViewById(R.id.keyword_keep).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (keywordSaveListener != null) {
                        keywordSaveListener.onKeywordSave(keyword);
                    }
                }
            });
        } else if (item instanceof Music) {
            bindMusic(holder.itemView, (Music) item);
        }
    }

    @Override
    protected abstract String subtitle(Music music);

    public interface OnKeywordSaveListener {
        void onKeywordSave(String keyword);
    }
}
