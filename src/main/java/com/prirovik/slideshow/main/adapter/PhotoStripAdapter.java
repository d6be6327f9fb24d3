/*
 * Shows each photo as a thumbnail cell and reports taps with the clicked view and its adapter
 * position. Thumbnails are decoded sampled to the cell size, then rotated and mirrored to match
 * the photo's edits. They are cached by path, rotation and mirror flag, so an edited photo is
 * decoded again on its next bind while the bitmap for its earlier state stays in the cache.
 */
package com.prirovik.slideshow.main.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prirovik.slideshow.R;
import com.prirovik.zenutilis.BitmapUtils;
import com.prirovik.zenutilis.Photo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The editor's photo strips: one cell of photo_item_size per photo, with a small thumbnail turned
 * and mirrored as the photo is edited.
 */
public class PhotoStripAdapter extends RecyclerView.Adapter<PhotoStripAdapter.StripHolder> {
    private final Context context;
    private final int cellSize;
    /**
     * Keyed by path, rotation and mirror flag; this class never removes entries.
     */
    private final Map<String, Bitmap> thumbnails = new HashMap<>();
    private ArrayList<Photo> photos = new ArrayList<>();
    private OnItemClickListener listener;

    public PhotoStripAdapter(Context context) {
        this.context = context;
        // Read once, in pixels, and used as the target size of every thumbnail decode.
        this.cellSize = context.getResources().getDimensionPixelSize(R.dimen.photo_item_size);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setPhotos(List<Photo> photos) {
        // Copied, so later changes to the caller's list do not show until setPhotos is called
        // again; null gives an empty strip.
        this.photos = photos == null ? new ArrayList<>() : new ArrayList<>(photos);
        notifyDataSetChanged();
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    @NonNull
    @Override
    public StripHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_photo_strip, parent, false);
        return new StripHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StripHolder holder, int position) {
        Photo photo = photos.get(position);
        holder.image.setImageBitmap(loadThumbnail(photo));
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read at tap time, so it follows moves. It can be NO_POSITION
                // (-1) while the item is leaving, and the listener gets it unchecked.
                listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    private Bitmap loadThumbnail(Photo photo) {
        String path = photo.getPath();
        if (path == null) {
            return null;
        }
        // Example: path "p" turned 90 and not mirrored gives the key "p:90:false". Turning it back
        // to 0 gives "p:0:false" and reuses that bitmap if it is still cached.
        String key = path + ':' + photo.getRotation() + ':' + photo.isMirror();
        Bitmap cached = thumbnails.get(key);
        // A recycled bitmap can't be drawn, so it is decoded again and its entry replaced.
        if (cached != null && !cached.isRecycled()) {
            return cached;
        }
        Bitmap bitmap = BitmapUtils.decodeSampled(path, cellSize);
        // Rotation is applied first and the mirror after it, so the flip is horizontal in the
        // turned image. An unedited photo keeps the decoded bitmap with no extra copy.
        if (bitmap != null && (photo.getRotation() != 0 || photo.isMirror())) {
            Matrix matrix = new Matrix();
            matrix.postRotate(photo.getRotation());
            if (photo.isMirror()) {
                matrix.postScale(-1, 1);
            }
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        if (bitmap != null) {
            thumbnails.put(key, bitmap);
        }
        return bitmap;
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    static class StripHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        StripHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.photo_strip_iv);
        }
    }
}
