/*
 * Inflates the loading layout into itself as a vertical LinearLayout. It holds no state and takes
 * no input, so callers only show or hide it.
 */
package com.prirovik.music.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.prirovik.music.R;

/**
 * Spinner with "Loading…" shown while a list is fetched.
 */
public class MusicLoadView extends LinearLayout {

    public MusicLoadView(Context context) {
        this(context, null);
    }

    public MusicLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.music_view_load, this, true);
    }
}
