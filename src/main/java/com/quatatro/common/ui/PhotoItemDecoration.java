package com.quatatro.common.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quatatro.common.DensityUtil;

/**
 * Spacing of the photo strips: half a screen before the first photo and after the last, so the
 * strip's start and end can reach the indicator in the middle of the screen. The photos touch, so a
 * scroll of one photo_item_size is one photo of playback.
 */
public class PhotoItemDecoration extends RecyclerView.ItemDecoration {
    private final int half = DensityUtil.getScreenWidth() / 2;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int last = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount() - 1;
        outRect.set(position == 0 ? half : 0, 0, position == last ? half : 0, 0);
    }
}
