/*
 * Binds the background list and remembers which item is highlighted in selectedIndex. The two blur
 * thumbnails are decoded and blurred only when their rows are first bound, then cached until
 * setSelectedBackground switches to another photo. A tap first moves the highlight through
 * setSelectedIndex and only then calls the listener, passing the old index as well.
 */
package com.quatatro.common.ui;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prirovik.zenutilis.BitmapUtils;
import com.prirovik.zenutilis.BlurUtils;
import com.quatatro.common.R;
import com.quatatro.common.background.BackgroundColorUtils;

/**
 * The background choices under a photo: 0 the colour wheel, 1 and 2 the photo blurred a little and a
 * lot, then the preset colours. A tap highlights the item and reports its position and the position
 * that was highlighted before (so a cancelled wheel can put the highlight back).
 */
public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.Holder> {

    public interface OnBackgroundSelectedListener {
        void onBackgroundSelected(int position, int previousIndex);
    }

    /**
     * The wheel and the two blur items come before the colours, so position p shows colour p − 3;
     * position 5, for example, shows colour 2.
     */
    private static final int FIXED_ITEMS = 3;
    private static final int THUMB_SIZE = 128;

    private String photoPath;
    private int selectedIndex;
    private final OnBackgroundSelectedListener listener;
    /**
     * Index 0 holds the light blur for position 1 and index 1 the heavy blur for position 2; an
     * entry stays null until its row is bound.
     */
    private Bitmap[] blurThumbs = new Bitmap[2];

    public BackgroundAdapter(String photoPath, int selectedIndex, OnBackgroundSelectedListener listener) {
        this.photoPath = photoPath;
        this.selectedIndex = selectedIndex;
        this.listener = listener;
    }

    /**
     * The photo shown blurred in the two blur items.
     */
    public void setSelectedBackground(String photoPath) {
        // TextUtils.equals also matches two nulls, so re-setting the same path keeps the cached
        // thumbnails.
        if (TextUtils.equals(this.photoPath, photoPath)) {
            return;
        }
        this.photoPath = photoPath;
        // A fresh array drops both thumbnails, so the rebind of positions 1 and 2 decodes the new
        // photo.
        blurThumbs = new Bitmap[2];
        notifyItemRangeChanged(1, 2);
    }

    public void setSelectedIndex(int index) {
        int old = selectedIndex;
        selectedIndex = index;
        // Indices outside the list, such as −1, are skipped, so −1 can stand for no highlight.
        if (old >= 0 && old < getItemCount()) {
            notifyItemChanged(old);
        }
        if (index >= 0 && index < getItemCount()) {
            notifyItemChanged(index);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_background, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Holders are reused, so both the image and the background colour are cleared; otherwise a
        // colour row reused for the wheel would keep its colour behind the icon.
        holder.image.setImageDrawable(null);
        holder.image.setBackground(null);
        if (position == 0) {
            holder.image.setImageResource(R.drawable.ic_color_wheel);
        } else if (position < FIXED_ITEMS) {
            holder.image.setImageBitmap(getBlurThumb(position - 1));
        } else {
            holder.image.setBackgroundColor(BackgroundColorUtils.getColor(position - FIXED_ITEMS));
        }
        holder.border.setVisibility(position == selectedIndex ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(v -> {
            // Reads the holder's position when the tap happens rather than capturing position,
            // which can be stale once items move; NO_POSITION while a layout is pending is
            // ignored.
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            // Captured before setSelectedIndex overwrites it, so the listener can restore the old
            // highlight.
            int previous = selectedIndex;
            setSelectedIndex(pos);
            if (listener != null) {
                listener.onBackgroundSelected(pos, previous);
            }
        });
    }

    /**
     * Decodes and blurs on the calling thread the first time a level is requested. An empty path
     * or a failed decode returns null and is tried again on the next bind.
     */
    private Bitmap getBlurThumb(int level) {
        if (blurThumbs[level] == null && !TextUtils.isEmpty(photoPath)) {
            Bitmap bitmap = BitmapUtils.decodeSampled(photoPath, THUMB_SIZE);
            if (bitmap != null) {
                // Level 0 is blurred with 0.5 and level 1 with 1.0.
                blurThumbs[level] = BlurUtils.blur(null, bitmap, level == 0 ? 0.5f : 1.0f);
            }
        }
        return blurThumbs[level];
    }

    @Override
    public int getItemCount() {
        return FIXED_ITEMS + BackgroundColorUtils.getColorCount();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final View border;

        Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.background_iv);
            border = itemView.findViewById(R.id.background_border);
        }
    }
}
