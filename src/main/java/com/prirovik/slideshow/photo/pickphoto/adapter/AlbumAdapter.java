/*
 * Binds the album list the activity owns rather than a copy, so the activity changes its entries
 * and then calls notifyDataSetChanged itself. A tap reports the cell's current position back, and
 * the activity marks the selection and refreshes.
 */
package com.prirovik.slideshow.photo.pickphoto.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prirovik.slideshow.R;
import com.prirovik.slideshow.photo.pickphoto.model.PickItem;

import java.util.List;

/**
 * The albums of the device: each cell shows the album's cover photo (the item's title, a path)
 * and its name (the item's key); the selected album is marked.
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumHolder> {

    private final List<PickItem> albums;
    private OnItemClickListener onItemClickListener;

    public AlbumAdapter(List<PickItem> albums) {
        this.albums = albums;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public AlbumHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_album, parent, false);
        return new AlbumHolder(view);
    }

    @Override
    public void onBindViewHolder(AlbumHolder holder, int position) {
        PickItem item = albums.get(position);
        holder.nameView.setText(item.getKey());
        // The selected flag is set on both the cell and the name, so either can show it through
        // its selected state.
        holder.itemView.setSelected(item.isSelected());
        holder.nameView.setSelected(item.isSelected());
        Glide.with(holder.coverView).load("file://" + item.getTitle()).centerCrop().into(holder.coverView);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time, not bind time, since the cell may have moved
            // since binding; NO_POSITION, given while a layout change is pending, is ignored.
            int adapterPosition = holder.getAdapterPosition();
            if (onItemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(adapterPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return albums == null ? 0 : albums.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    static class AlbumHolder extends RecyclerView.ViewHolder {
        final ImageView coverView;
        final TextView nameView;

        AlbumHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.album_cover_iv);
            nameView = itemView.findViewById(R.id.album_name_tv);
        }
    }
}
