package com.prirovik.music.adapter.search;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of a search list: a history keyword, a track or the "loading more" footer.
 */
public class SearchViewHolder extends RecyclerView.ViewHolder {

    public SearchViewHolder(View itemView) {
        super(itemView);
    }
}
