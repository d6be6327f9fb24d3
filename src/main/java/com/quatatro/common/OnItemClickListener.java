package com.quatatro.common;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Click on an item of a RecyclerView-backed list, by adapter position.
 */
public interface OnItemClickListener {
    void onItemClick(RecyclerView recyclerView, int position);
}
