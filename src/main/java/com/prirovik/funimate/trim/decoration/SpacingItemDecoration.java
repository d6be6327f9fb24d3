/*
 * Adds an edge margin before the first item and after the last item of a RecyclerView laid out by
 * a LinearLayoutManager. It sets the margins on each child's layout params rather than through
 * outRect, which the base call leaves at zero. The owner must supply the item count and first
 * index through the setters before the trailing margin can appear.
 */
package com.prirovik.funimate.trim.decoration;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirovik.slideshow.R;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Defaults to 0; the trailing margin applies only while this is below itemCount.
     */
    private int firstItemIndex;

    /**
     * At the default of 0, itemCount - 1 is -1 and firstItemIndex 0 is not below 0, so no trailing
     * margin is set.
     */
    private int itemCount;

    public void setFirstItemIndex(int index) {
        this.firstItemIndex = index;
    }

    public void setItemCount(int count) {
        this.itemCount = count;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        RecyclerView.Adapter adapter = parent.getAdapter();

        if (layoutManager == null || !(layoutManager instanceof LinearLayoutManager) || adapter == null) {
            super.getItemOffsets(outRect, view, parent, state);
            return;
        }

        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;

        Resources resources = view.getResources();
        int marginEnd = resources.getDimensionPixelSize(R.dimen.edge_margin);
        int position = parent.getChildAdapterPosition(view);

        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();

        // Both margins are cleared on every call because item views are reused; without this, a
        // recycled first or last view would keep its margin at another position.
        params.rightMargin = 0;
        params.leftMargin = 0;


        // edge margin before the first item and after the last one
        if (position == 0) {
            params.leftMargin = marginEnd;
        }
        else if (position == itemCount - 1 && firstItemIndex < itemCount) {
            params.rightMargin = marginEnd;
        }

        view.setLayoutParams(params);
        super.getItemOffsets(outRect, view, parent, state);
    }
}
