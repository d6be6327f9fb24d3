/*
 * Shows a list of colour integers as swatch cells and tracks one selected index. A tap moves the
 * selection, redraws the old and new cells so the border follows, then passes the colour and its
 * index to the listener. Nothing is selected until the first tap.
 */
package com.prirovik.slideshow.main.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prirovik.slideshow.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The text editor's palette: one swatch per colour; a tap selects it and reports the colour.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorHolder> {
    private final List<Integer> colors;
    private final OnColorSelectedListener listener;
    /**
     * NO_POSITION (-1) at first, so no swatch shows a border; only taps change it.
     */
    private int selected = RecyclerView.NO_POSITION;

    public ColorAdapter(List<Integer> colors, OnColorSelectedListener listener) {
        // A null list gives an empty palette; a non-null list is kept, not copied.
        this.colors = colors == null ? new ArrayList<>() : colors;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ColorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color, parent, false);
        return new ColorHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ColorHolder holder, int position) {
        holder.swatch.setBackgroundColor(colors.get(position));
        holder.border.setVisibility(position == selected ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            // Read at tap time rather than from the bound position, because the item may have
            // moved since binding; NO_POSITION means the item is leaving or not laid out, so the
            // tap is ignored.
            int index = holder.getAdapterPosition();
            if (index == RecyclerView.NO_POSITION) {
                return;
            }
            int old = selected;
            selected = index;
            // Rebinds the previous swatch to hide its border; skipped on the first selection, when
            // there is none.
            if (old != RecyclerView.NO_POSITION) {
                notifyItemChanged(old);
            }
            notifyItemChanged(index);
            if (listener != null) {
                listener.onColorSelected(colors.get(index), index);
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int color, int position);
    }

    static class ColorHolder extends RecyclerView.ViewHolder {
        final View swatch;
        final View border;

        ColorHolder(@NonNull View itemView) {
            super(itemView);
            swatch = itemView.findViewById(R.id.color_item_swatch);
            border = itemView.findViewById(R.id.color_item_border);
        }
    }
}
