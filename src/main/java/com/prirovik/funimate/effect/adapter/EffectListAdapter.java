/*
 * Feeds a RecyclerView of effect buttons. Each row shows an EffectItem's icon and name, and
 * gestures on the icon go to a single EffectListener: a long press reports the row position and a
 * release reports a clear. setItems replaces the whole backing list and redraws it, and
 * getItemCount and getItem both treat a list that was never set as empty.
 */
package com.prirovik.funimate.effect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirovik.funimate.effect.model.EffectItem;
import com.prirovik.funimate.effect.widget.EffectView;
import com.prirovik.slideshow.R;
import com.prirovik.slideshow.thumbnail.ThumbnailStore;

import java.util.List;

public class EffectListAdapter extends RecyclerView.Adapter<EffectListAdapter.EffectHolder> {

    private LayoutInflater inflater;

    private List<EffectItem> items;

    /**
     * The one receiver for press events; while it is null, presses are dropped.
     */
    private EffectListener listener;

    private ThumbnailStore thumbnailStore;

    public EffectListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        thumbnailStore = new ThumbnailStore(context);
    }

    public void setItems(List<EffectItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public EffectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.effect_list_item, parent, false);
        return new EffectHolder(view);
    }

    @Override
    public void onBindViewHolder(EffectHolder holder, final int position) {
        EffectItem item = getItem(position);

        holder.effectView.setImageResource(item.getIconRes());

        // A new callback is set on every bind, so a recycled EffectView reports the position of
        // the row it is showing now, not the row it was first bound to.
        holder.effectView.setEffectViewCallback(new EffectView.EffectViewCallback() {
            @Override
            public void onLongPress() {
                if (listener != null) {
                    listener.onItemSelected(position);
                }
            }

            @Override
            public void onRelease() {
                if (listener != null) {
                    listener.onCleared();
                }
            }
        });

        holder.nameView.setText(item.getTextRes());
    }

    /**
     * Returns null instead of throwing when no list is set or when index is at or past the end.
     */
    public EffectItem getItem(int index) {
        if (items != null && items.size() > index) {
            return items.get(index);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return items != null
                ? items.size()
                : 0;
    }

    public void setListener(EffectListener listener) {
        this.listener = listener;
    }

    /**
     * onItemSelected gets the adapter position on a long press; onCleared is sent on the release
     * that ends it.
     */
    public interface EffectListener {
        void onItemSelected(int index);
        void onCleared();
    }

    public class EffectHolder extends RecyclerView.ViewHolder {
        EffectView effectView;
        TextView nameView;
        public EffectHolder(View itemView) {
            super(itemView);

            effectView = (EffectView) itemView.findViewById(R.id.icon);
            nameView = (TextView) itemView.findViewById(R.id.name);
        }
    }
}
