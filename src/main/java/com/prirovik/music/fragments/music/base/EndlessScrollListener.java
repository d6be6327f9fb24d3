/*
 * Calls onLoadMore when scrolling comes to rest with the adapter's last item visible. The last
 * visible position is read only from a LinearLayoutManager or one of its subclasses.
 */
package com.prirovik.music.fragments.music.base;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private int lastVisiblePosition;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null && (layoutManager instanceof LinearLayoutManager)) {
            lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        if (recyclerView.getAdapter() != null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            // Example: with 20 items, an idle state and position 19 visible, 19 + 1 == 20, so
            // onLoadMore runs.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisiblePosition + 1 == adapter.getItemCount())) {
                onLoadMore();
            }
        }
    }


    public abstract void onLoadMore();
}
