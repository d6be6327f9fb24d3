/*
 * Lays out RecyclerView items in one horizontal row, in normal, not reversed, order.
 */
package com.quatatro.common.ui;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * A left-to-right list.
 */
public class HorizontalLayoutManager extends LinearLayoutManager {

    public HorizontalLayoutManager(Context context) {
        super(context, HORIZONTAL, false);
    }
}
