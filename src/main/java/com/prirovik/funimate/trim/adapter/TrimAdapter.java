/*
 * Shows each thumbnail file path as an image in a RecyclerView list, loading the file with Glide.
 * Lists come in through ListAdapter's submitList, and the item callback decides how DiffUtil
 * matches old and new entries.
 */
package com.prirovik.funimate.trim.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prirovik.slideshow.R;

public class TrimAdapter extends ListAdapter<String, TrimAdapter.TrimViewHolder> {
    public TrimAdapter(@NonNull DiffUtil.ItemCallback<String> diffCallback) {
        super(diffCallback);
    }

    /**
     * Both checks compare the path strings with TextUtils.equals, which also counts two nulls as
     * equal. A changed path therefore shows as a new item, not as an update in place.
     */
    public static class TrimDiffCallback extends DiffUtil.ItemCallback<String> {

        @Override
        public boolean areItemsTheSame(String oldItem, String newItem) {
            return TextUtils.equals(oldItem, newItem);
        }

        @Override
        public boolean areContentsTheSame(String oldItem, String newItem) {
            return TextUtils.equals(oldItem, newItem);
        }
    }

    @NonNull
    @Override
    public TrimAdapter.TrimViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new TrimViewHolder(inflater.inflate(R.layout.adapter_trim, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TrimViewHolder holder, int position) {
        String path = getItem(position);
        // Glide is tied to the image view, so a reused holder's earlier load gives way to the new
        // path.
        Glide.with(holder.thumbnail).load(path).into(holder.thumbnail);
    }


    /**
     * Holds the single ImageView with id trim_img from the adapter_trim layout.
     */
    class TrimViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;

        TrimViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.trim_img);
        }
    }
}
