package com.prirovik.slideshow.main.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quatatro.common.background.BackgroundColorUtils;
import com.quatatro.common.edit.ItemTouchCallback;
import com.quatatro.common.size.SizeOptionsView;
import com.prirovik.slideshow.R;
import com.prirovik.slideshow.main.EditPhotoActivity;
import com.prirovik.zenutilis.BitmapUtils;
import com.prirovik.zenutilis.BlurUtils;
import com.prirovik.zenutilis.ParcelableMatrix;
import com.prirovik.zenutilis.Photo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The arrange screen's grid: each photo on a cell of the canvas ratio, over its background (a
 * colour or a blurred copy of the photo), with a remove button. Items are reordered by dragging.
 * In fill mode the photos are fitted inside the canvas so their background shows around them;
 * otherwise they cover it.
 */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoHolder>
        implements ItemTouchCallback.ItemMoveAdapter {
    /** Blur levels of background items 1 and 2. */
    private static final int[] BLUR_LEVELS = {50, 100};

    private final ArrayList<Photo> photos = new ArrayList<>();
    private final Map<String, Bitmap> thumbnails = new HashMap<>();
    private OnPhotoRemovedListener removedListener;
    private OnPhotoMovedListener movedListener;
    private boolean fillMode;
    private int fitType = 1;
    private int draggedPosition = RecyclerView.NO_POSITION;

    public void setOnPhotoRemovedListener(OnPhotoRemovedListener listener) {
        this.removedListener = listener;
    }

    public void setOnPhotoMovedListener(OnPhotoMovedListener listener) {
        this.movedListener = listener;
    }

    public void setPhotos(List<Photo> list) {
        photos.clear();
        if (list != null) {
            photos.addAll(list);
        }
        notifyDataSetChanged();
    }

    public ArrayList<Photo> getPhotos() {
        return photos;
    }

    /**
     * The photo whose blurred copy the background list shows: the first one.
     */
    public String getSelectionKey() {
        return photos.isEmpty() ? null : photos.get(0).getPath();
    }

    /** The item being dragged is drawn raised until the drag ends. */
    public void setDraggedPosition(int position) {
        int old = draggedPosition;
        draggedPosition = position;
        if (old != RecyclerView.NO_POSITION) {
            notifyItemChanged(old);
        }
        if (position != RecyclerView.NO_POSITION) {
            notifyItemChanged(position);
        }
    }

    /**
     * Moves a photo while it is dragged; the item touch callback calls it.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        if (fromPosition < 0 || toPosition < 0 || fromPosition >= photos.size() || toPosition >= photos.size()) {
            return false;
        }
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(photos, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(photos, i, i - 1);
            }
        }
        draggedPosition = toPosition;
        notifyItemMoved(fromPosition, toPosition);
        if (movedListener != null) {
            movedListener.onPhotoMoved(fromPosition, toPosition);
        }
        return true;
    }

    @Override
    public void onItemDropped() {
        setDraggedPosition(RecyclerView.NO_POSITION);
    }

    public boolean isFillMode() {
        return fillMode;
    }

    /**
     * Fill mode fits every photo inside its canvas (fill mode 2, zoom 0); otherwise each photo
     * covers it (fill mode 1, zoom 50). Any position or zoom set for one photo is dropped.
     */
    public void setFillMode(boolean fillMode) {
        this.fillMode = fillMode;
        for (Photo photo : photos) {
            photo.setScaleType(fillMode ? Photo.ScaleType.CENTER_INSIDE : Photo.ScaleType.CENTER_CROP);
            photo.setFillMode(fillMode ? Photo.FILL_MODE_FIT : Photo.FILL_MODE_FILL);
            photo.setZoomProgress(fillMode ? 0f : 50f);
            photo.setTranslateX(0);
            photo.setTranslateY(0);
            photo.setMatrix(new ParcelableMatrix());
        }
        notifyDataSetChanged();
    }

    public void setFitType(int fitType) {
        this.fitType = fitType;
        notifyDataSetChanged();
    }

    /**
     * Applies background item position to every photo: 1 and 2 are the blur levels, 3 on are the
     * preset colours.
     */
    public void setBackground(int position) {
        for (Photo photo : photos) {
            if (position == 1 || position == 2) {
                photo.setBlurLevel(BLUR_LEVELS[position - 1]);
            } else if (position >= 3) {
                photo.setBgColor(BackgroundColorUtils.getColor(position - 3));
            }
        }
        notifyDataSetChanged();
    }

    /** A colour from the colour wheel for every photo. */
    public void setBackgroundColor(int color) {
        for (Photo photo : photos) {
            photo.setBgColor(color);
        }
        notifyDataSetChanged();
    }

    /**
     * Puts back the backgrounds saved when the colour wheel opened: each size holds a blur level
     * as width and a colour as height.
     */
    public void restoreSizes(List<EditPhotoActivity.PhotoSize> sizes) {
        for (int i = 0; i < photos.size() && i < sizes.size(); i++) {
            Photo photo = photos.get(i);
            EditPhotoActivity.PhotoSize size = sizes.get(i);
            photo.setBgColor(size.getHeight());
            photo.setBlurLevel(size.getWidth());
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PhotoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_photo, parent, false);
        return new PhotoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoHolder holder, int position) {
        Photo photo = photos.get(position);
        Context context = holder.itemView.getContext();
        int width = holder.itemView.getLayoutParams().width > 0
                ? holder.itemView.getLayoutParams().width
                : context.getResources().getDisplayMetrics().widthPixels / 3;
        float ratio = SizeOptionsView.SizeOptionsHelper.getRatio(fitType);
        ViewGroup.LayoutParams params = holder.canvas.getLayoutParams();
        params.height = (int) (width / (ratio > 0 ? ratio : 1f));
        holder.canvas.setLayoutParams(params);

        Bitmap thumbnail = loadThumbnail(photo.getPath(), width);
        holder.photo.setImageBitmap(thumbnail);
        holder.photo.setScaleType(fillMode ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
        if (photo.getBlurLevel() > 0 && thumbnail != null) {
            holder.background.setImageBitmap(BlurUtils.blur(context, thumbnail, Math.min(25f, photo.getBlurLevel() / 4f)));
            holder.background.setBackgroundColor(0);
        } else {
            holder.background.setImageBitmap(null);
            holder.background.setBackgroundColor(photo.getBgColor());
        }
        holder.itemView.setAlpha(position == draggedPosition ? 0.7f : 1f);
        holder.remove.setOnClickListener(v -> removeAt(holder.getAdapterPosition()));
    }

    private void removeAt(int position) {
        if (position < 0 || position >= photos.size()) {
            return;
        }
        photos.remove(position);
        notifyItemRemoved(position);
        if (removedListener != null) {
            removedListener.onPhotoRemoved(position);
        }
    }

    private Bitmap loadThumbnail(String path, int size) {
        Bitmap cached = thumbnails.get(path);
        if (cached != null && !cached.isRecycled()) {
            return cached;
        }
        Bitmap bitmap = BitmapUtils.decodeSampled(path, size);
        if (bitmap != null) {
            thumbnails.put(path, bitmap);
        }
        return bitmap;
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    public interface OnPhotoRemovedListener {
        void onPhotoRemoved(int position);
    }

    public interface OnPhotoMovedListener {
        void onPhotoMoved(int fromPosition, int toPosition);
    }

    static class PhotoHolder extends RecyclerView.ViewHolder {
        final View canvas;
        final ImageView background;
        final ImageView photo;
        final ImageView remove;

        PhotoHolder(@NonNull View itemView) {
            super(itemView);
            canvas = itemView.findViewById(R.id.edit_photo_canvas);
            background = itemView.findViewById(R.id.edit_photo_bg_iv);
            photo = itemView.findViewById(R.id.edit_photo_iv);
            remove = itemView.findViewById(R.id.edit_photo_remove_iv);
        }
    }
}
