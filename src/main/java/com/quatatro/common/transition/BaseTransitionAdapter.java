/*
 * Shared base for the horizontal pickers. It keeps its own copy of the item list, a single
 * selected index and the RecyclerView it was last attached to. Subclasses bind rows by comparing
 * their position with selectedPosition. A selection change rebinds every row and can also notify
 * the click listener, passing that RecyclerView.
 */
package com.quatatro.common.transition;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quatatro.common.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * @param <K> : ViewHolder
 * @param <T> item type
 */
public abstract class BaseTransitionAdapter<K extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<K> {

    private OnItemClickListener listener;
    List<T> items = new ArrayList<>();
    /**
     * -1 means nothing is selected, so no bound position matches it.
     */
    int selectedPosition = -1;
    private RecyclerView recyclerView;

    public void setItems(List<T> items, int position) {

        this.items.clear();
        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
        }
        this.selectedPosition = position;
        this.notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Does nothing when newPos is already selected, so repeated taps never re-fire the listener;
     * dispatch false lets code sync the highlight without a callback.
     */
    public void selectPosition(int newPos,boolean dispatch) {
        if (selectedPosition != newPos) {
            this.selectedPosition = newPos;
            this.notifyDataSetChanged();
            if (dispatch && this.listener != null) {
                this.listener.onItemClick(recyclerView, newPos);
            }
        }
    }


}
