/*
 * Binds the transition catalogue into the horizontal strip, where each row shows an item's icon
 * and name. The row at selectedPosition gets a visible border and the primary text color. A tap
 * goes through selectPosition with dispatch on, so the base class rebinds all rows and tells the
 * activity's listener which index was chosen.
 */
package com.quatatro.common.transition;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quatatro.common.R;
import com.quatatro.common.transition.effect.TransitionItem;

public class TransitionListAdapter extends BaseTransitionAdapter<TransitionListAdapter.ItemViewHolder, TransitionItem> {

    public void bindItemHolder(ItemViewHolder holder, final int position) {
        final Context context = holder.itemView.getContext();
        TransitionItem item = items.get(position);
        // A null entry keeps whatever icon and name the recycled view already showed; the
        // selection styling below is still applied.
        if (item != null) {
            holder.icon.setImageResource(item.getIconRes());
            holder.name.setText(item.getName());
        }

        // The handler captures the bound position, which stays correct because every selection or
        // list change rebinds all rows through notifyDataSetChanged.
        holder.itemView.setOnClickListener(v -> {
            this.onItemClicked(position, v);
        });

        boolean selected = position == selectedPosition;
        holder.border.setVisibility(selected ? View.VISIBLE : View.GONE);
        holder.name.setTextColor(selected ?
                ContextCompat.getColor(context, R.color.primary_color) :
                ContextCompat.getColor(context,R.color.photo_edit_video_transition_name_normal_color));

    }

    private void onItemClicked(int position, View view) {
        // Tapping the row already selected does nothing, since selectPosition ignores an unchanged
        // index.
        selectPosition(position,true);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        bindItemHolder(holder,position);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemHolder(parent,viewType);
    }

    public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_transition, parent, false);

        return new ItemViewHolder(view);
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        ImageView icon;
        View border;

        ItemViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            icon = itemView.findViewById(R.id.icon);
            border = itemView.findViewById(R.id.border);
        }
    }
}
