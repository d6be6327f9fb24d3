/*
 * Keeps its own copy of the current album's photos, replaced whole by setItems, and a reference to
 * the caller's picked list, which it only reads. Each bind looks up the photo's path in the picked
 * list to show its 1-based place, so the caller must notify after changing that list, as the
 * adapter cannot see the change itself.
 */
package com.prirovik.slideshow.photo.pickphoto.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prirovik.slideshow.R;
import com.prirovik.zenutilis.Photo;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos of one album as a grid of square thumbnails. A picked photo shows its place in the
 * pick (1, 2, ...).
 */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoHolder> {

    private final List<Photo> photos = new ArrayList<>();
    /**
     * Empty until setPicked is called, so cells bound before that show no number.
     */
    private List<Photo> picked = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public void setItems(List<Photo> items) {
        photos.clear();
        // A null list clears the grid.
        if (items != null) {
            photos.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * The picked photos, in the order they were picked; matched to the grid by path.
     */
    public void setPicked(List<Photo> picked) {
        this.picked = picked;
        notifyDataSetChanged();
    }

    public Photo getItem(int position) {
        // An out-of-range position gives null instead of throwing; callers check for it.
        if (position < 0 || position >= photos.size()) {
            return null;
        }
        return photos.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_photo, parent, false);
        return new PhotoHolder(view);
    }

    @Override
    public void onBindViewHolder(PhotoHolder holder, int position) {
        Photo photo = photos.get(position);
        Glide.with(holder.photoView).load("file://" + photo.getPath()).centerCrop().into(holder.photoView);
        // A linear search per bound cell, so its cost grows with the number of picks.
        int order = pickOrder(photo);
        if (order > 0) {
            holder.orderView.setVisibility(View.VISIBLE);
            holder.orderView.setText(String.valueOf(order));
        } else {
            holder.orderView.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(v -> {
            // Same as in the album list: the position is read at click time, and NO_POSITION is
            // ignored.
            int adapterPosition = holder.getAdapterPosition();
            if (onItemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(adapterPosition);
            }
        });
    }

    private int pickOrder(Photo photo) {
        for (int i = 0; i < picked.size(); i++) {
            if (TextUtils.equals(picked.get(i).getPath(), photo.getPath())) {
                // 1-based so that 0 can mean not picked; a path found at index 2 shows "3".
                return i + 1;
            }
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    static class PhotoHolder extends RecyclerView.ViewHolder {
        final ImageView photoView;
        final TextView orderView;

        PhotoHolder(View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.photo_iv);
            orderView = itemView.findViewById(R.id.photo_order_tv);
        }
    }
}
