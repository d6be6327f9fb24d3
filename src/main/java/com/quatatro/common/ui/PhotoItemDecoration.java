package com.quatatro.common.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quatatro.common.DensityUtil;

/**
 * Spacing of the photo strips: a small gap on both sides of every photo.
 */
public class PhotoItemDecoration extends RecyclerView.ItemDecoration {
    private final int half = DensityUtil.dpToPx(1);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(half, 0, half, 0);
    }
}
