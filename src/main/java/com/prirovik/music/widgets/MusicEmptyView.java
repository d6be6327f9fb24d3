/*
 * Inflates the empty-state layout into itself and forwards taps on its Discover button to one
 * listener. setDiscoverVisible takes a View visibility constant such as View.GONE to hide that
 * button.
 */
package com.prirovik.music.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.prirovik.music.R;

/**
 * "No music" page, with a button that goes to Discover.
 */
public class MusicEmptyView extends LinearLayout {

    private final View discoverButton;
    private OnDiscoverListener listener;

    public MusicEmptyView(Context context) {
        this(context, null);
    }

    public MusicEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // attachToRoot true places the layout's views inside this LinearLayout, which lets
        // findViewById on the next line find the button.
        LayoutInflater.from(context).inflate(R.layout.music_view_empty, this, true);
        discoverButton = findViewById(R.id.music_empty_discover);
        discoverButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so it may be set or replaced after
                // construction; with none set, a tap does nothing.
                if (listener != null) {
                    listener.onDiscover();
                }
            }
        });
    }

    public void setDiscoverVisible(int visibility) {
        discoverButton.setVisibility(visibility);
    }

    public void setOnDiscoverListener(OnDiscoverListener listener) {
        this.listener = listener;
    }

    public interface OnDiscoverListener {
        void onDiscover();
    }
}
