/*
 * Process-wide registry of the stickers on the canvas, reached through getInstance. The list order
 * doubles as the stacking order for hit tests, which search from the last entry down, and
 * selectSticker leaves at most one entry selected. The sticker classes read the stored canvas
 * width and height to centre new stickers and to size their renders, so both must be set before
 * stickers are built. Icons, asset images and their flipped copies are fetched through BitmapCache
 * under string keys. reset clears the list, the sizes and the listener but not that cache.
 */
package com.quatatro.common.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.quatatro.common.DensityUtil;
import com.quatatro.common.R;
import com.prirovik.videorecorder.bitmap.ScaleMode;
import com.prirovik.zenutilis.cache.BitmapCache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>A helper class for managing all the stickers, including getting the selected sticker.</p>
 */

public class StickerManager {

    /**
     * Single instance
     */
    private static volatile StickerManager instance;

    /**
     * Entries added through addSticker are unique and non-null; later entries count as being on
     * top.
     */
    private List<Sticker> stickers = new ArrayList<>();

    /**
     * <p>Listener for sticker event.</p>
     */
    private StickerLayout.StickerListener listener;

    /**
     * Canvas size in pixels; both values are 0 until set and again after reset.
     */
    private int width;
    private int height;

    public static StickerManager getInstance() {
        // Double-checked locking: the volatile field makes the instance built inside the lock
        // visible to threads that never enter it.
        if (instance == null) {
            synchronized (StickerManager.class) {
                if (instance == null) {
                    instance = new StickerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Add sticker to the manager.
     */
    void addSticker(Sticker sticker) {
        // Null and entries already present (by equals) are ignored, so a sticker is listed only
        // once.
        if (sticker != null && !stickers.contains(sticker)) {
            stickers.add(sticker);
        }
    }

    void removeSticker(Sticker sticker) {
        // The listener hears only about stickers that were actually in the list.
        if (stickers.contains(sticker)) {
            stickers.remove(sticker);
            if (listener != null) {
                listener.onStickerRemoved(sticker);
            }
        }
    }

    void notifyStickerUpdated(Sticker sticker) {
        if (stickers.contains(sticker) && listener != null) {
            listener.onStickerUpdated(sticker);
        }
    }

    void selectSticker(Sticker sticker) {
        int count = stickers.size();
        for (int i = 0; i < count; i++) {
            Sticker st = stickers.get(i);
            // Passing null, or a sticker that is not in the list, leaves every sticker deselected.
            if (sticker != null && st == sticker) {
                st.setSelected(true);
            } else {
                st.setSelected(false);
            }
        }
    }

    void selectStickerWithCallback(Sticker sticker, boolean callback) {
        this.selectSticker(sticker);
        // The selection changes even when callback is false; only the notification is skipped.
        if (callback && listener != null) {
            listener.onStickerSelected();
        }
    }

    void deselectAll() {
        for (Sticker sticker : stickers) {
            sticker.setSelected(false);
        }
    }

    /**
     * Get the unlocked sticker which is touched by <code>(x, y)</code> position
     */
    Sticker findStickerAt(float x, float y) {
        float[] touchPoint = new float[2];
        float[] inTouchPoint = new float[2];
        inTouchPoint[0] = x;
        inTouchPoint[1] = y;
        // Searches from the top entry down and returns the first hit. A locked sticker under the
        // touch is passed over, so a sticker beneath it can still be returned.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            Sticker sticker = stickers.get(i);
            Matrix invertMatrix = new Matrix();
            // The touch is mapped into the sticker's own coordinates so that getBounds can be
            // tested without transforming it. If the matrix cannot be inverted, invertMatrix stays
            // the identity and the raw point is tested.
            sticker.getMatrix().invert(invertMatrix);
            invertMatrix.mapPoints(touchPoint, inTouchPoint);
            RectF bounds = sticker.getBounds();
            if (bounds.contains(touchPoint[0], touchPoint[1]) && !sticker.locked) {
                return sticker;
            }
        }
        return null;
    }

    /**
     * Returns the topmost sticker under the point only when the touch is on its body. A touch on a
     * control icon, or on a StickerItem whose isEditable is false, yields null without looking at
     * the stickers below. Locked stickers are not skipped here.
     */
    Sticker findEditableStickerAt(float x, float y) {
        float[] touchPoint = new float[2];
        float[] inTouchPoint = new float[2];
        inTouchPoint[0] = x;
        inTouchPoint[1] = y;
        for (int i = stickers.size() - 1; i >= 0; i--) {
            Sticker sticker = stickers.get(i);
            Matrix invertMatrix = new Matrix();
            sticker.getMatrix().invert(invertMatrix);
            invertMatrix.mapPoints(touchPoint, inTouchPoint);
            // From here x and y hold local coordinates for the icon tests; each pass still maps
            // the original touch kept in inTouchPoint.
            x = touchPoint[0];
            y = touchPoint[1];
            RectF bounds = sticker.getBounds();
            if (bounds.contains(x, y)) {

                if (sticker instanceof StickerItem) {

                    StickerItem item = (StickerItem) sticker;
                    // The delete and slide icons are checked before editability, so touches on
                    // them are excluded even on non-editable items; the edit and mirror icons are
                    // checked after it.
                    if (item.getDeleteBounds() != null
                            && item.getDeleteBounds().contains(x, y)) {
                        return null;
                    }

                    if (item.getSlideBounds() != null
                            && item.getSlideBounds().contains(x, y)) {
                        return null;
                    }

                    if (!item.isEditable()) {
                        return null;
                    }

                    if (item.getEditBounds() != null
                            && item.getEditBounds().contains(x, y)) {
                        return null;
                    }

                    // Only bitmap stickers have their mirror icon excluded here.
                    if (item instanceof BitmapSticker) {
                        if (item.getMirrorBounds() != null
                                && item.getMirrorBounds().contains(x, y)) {
                            return null;
                        }
                    }
                }

                return sticker;
            }
        }
        return null;
    }

    public boolean isEmpty() {
        return this.stickers == null || this.stickers.isEmpty();
    }

    void setListener(StickerLayout.StickerListener listener) {
        this.listener = listener;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    /**
     * Returns the first selected sticker in list order.
     */
    Sticker getSelectedSticker() {
        if (this.stickers == null || this.stickers.isEmpty()) {
            return null;
        }
        for (Sticker sticker : stickers) {
            if (sticker != null && sticker.isSelected()) {
                return sticker;
            }
        }
        return null;
    }

    boolean hasTextSticker() {
        if (this.stickers == null || this.stickers.isEmpty()) {
            return false;
        }
        for (Sticker sticker : stickers) {
            if (sticker instanceof TextSticker) {
                return true;
            }
        }
        return false;
    }

    /**
     * A reset leaves the cached bitmaps in BitmapCache untouched.
     */
    public void reset() {
        if (!stickers.isEmpty()) {
            stickers.clear();
        }
        width = 0;
        height = 0;
        listener = null;
    }

    Bitmap getDeleteIcon(Context context) {
        // Each icon uses one fixed cache key, so every sticker asks for the same entry.
        return BitmapCache.getInstance().getOrCreate("sticker_delete", () -> loadDeleteIcon(context));
    }

    private static Bitmap loadDeleteIcon(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_sticker_del);
    }

    Bitmap getSlideIcon(Context context) {
        return BitmapCache.getInstance().getOrCreate("sticker_slide", () -> loadSlideIcon(context));
    }

    private static Bitmap loadSlideIcon(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_sticker_slide);
    }

    Bitmap getEditIcon(Context context) {
        return BitmapCache.getInstance().getOrCreate("sticker_edit", () -> loadEditIcon(context));
    }

    private static Bitmap loadEditIcon(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_sticker_edit);
    }

    Bitmap getMirrorIcon(Context context) {
        return BitmapCache.getInstance().getOrCreate("sticker_mirror", () -> loadMirrorIcon(context));
    }

    private static Bitmap loadMirrorIcon(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_sticker_mirror);
    }

    Bitmap getMirrorToggleIcon(Context context, boolean clicked) {
        // clicked picks the pressed variant of the mirror icon; otherwise the plain mirror icon is
        // returned.
        if (!clicked) {
            return getMirrorIcon(context);
        } else {
            return BitmapCache.getInstance().getOrCreate("sticker_mirror_click",
                    () -> loadMirrorClickedIcon(context));
        }
    }

    private static Bitmap loadMirrorClickedIcon(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_sticker_mirror_clicked);
    }

    public Bitmap getAssetBitmap(Context context, String path, boolean mirror) {
        // The plain image is keyed by the bare asset path and the flipped one by the path plus
        // _mirror, for example images/sticker/s1/s1_3.png_mirror.
        if (!mirror) {
            return loadAssetBitmap(context, path);
        } else {
            String key = path + "_mirror";
            return BitmapCache.getInstance().getOrCreate(key, () -> createMirroredAssetBitmap(context, path));
        }
    }

    private Bitmap createMirroredAssetBitmap(Context context, String path) {
        Bitmap bitmap = loadAssetBitmap(context, path);
        if (bitmap != null && !bitmap.isRecycled()) {
            Matrix matrix = new Matrix();
            // Scaling x by -1 flips the image left to right, and the copy keeps the size of the
            // source; a missing source image yields null.
            matrix.postScale(-1, 1);   //镜像水平翻转
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, false);
        }
        return null;
    }

    public Bitmap loadAssetBitmap(Context context, String assetPath) {
        return BitmapCache.getInstance().getOrCreate(assetPath, () -> decodeAssetBitmap(context, assetPath));
    }

    private static Bitmap decodeAssetBitmap(Context context, String assetPath) {
        try {
            // Returns null when the asset cannot be opened or when decodeStream cannot decode it.
            return BitmapFactory.decodeStream(context.getAssets().open(assetPath));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Bitmap getMirrorableThumbnail(Context context, String path, boolean mirror) {
        if (!mirror) {
            return getThumbnail(context, path);
        } else {
            String key = path + "_mirror";
            return BitmapCache.getInstance().getOrCreate(key, () -> createMirroredThumbnail(context, path));
        }
    }

    private Bitmap createMirroredThumbnail(Context context, String path) {
        // The flipped thumbnail is built from a freshly loaded unmirrored thumbnail and requested
        // under the path plus _mirror.
        Bitmap bitmap = getThumbnail(context, path);
        if (bitmap != null && !bitmap.isRecycled()) {
            Matrix matrix = new Matrix();
            matrix.postScale(-1, 1);   //镜像水平翻转
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, false);
            return bitmap;
        }
        return null;
    }

    public Bitmap getThumbnail(Context context, String path) {
        // Thumbnails fit a square box 100dp wide, converted to pixels. The unmirrored thumbnail is
        // not requested through BitmapCache here, so each call loads it again.
        int dimen = DensityUtil.dpToPx(100.0F);
        return ScaleMode.CENTER_INSIDE.loadBitmap(path, dimen, dimen);
    }
}
