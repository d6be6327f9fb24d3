/*
 * Inflates the network error layout into itself and forwards taps on its reload button to a single
 * listener set through setOnReloadListener.
 */
package com.prirovik.music.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.prirovik.music.R;

/**
 * "Network error" page with a reload button.
 */
public class NetworkErrorView extends LinearLayout {

    private ReloadListener listener;

    public NetworkErrorView(Context context) {
        this(context, null);
    }

    public NetworkErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflating with attachToRoot true lets findViewById on the next line reach the reload
        // button.
        LayoutInflater.from(context).inflate(R.layout.music_view_network_error, this, true);
        findViewById(R.id.network_error_reload).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after inflation still hears the
                // tap; without one, reload taps are ignored.
                if (listener != null) {
                    listener.onReload();
                }
            }
        });
    }

    public void setOnReloadListener(ReloadListener listener) {
        this.listener = listener;
    }

    public interface ReloadListener {
        void onReload();
    }
}
