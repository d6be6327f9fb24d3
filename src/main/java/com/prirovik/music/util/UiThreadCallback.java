/*
 * Posts an adapter refresh to the activity's UI thread on each play-state change, and does nothing
 * once the activity is null or finishing.
 */
package com.prirovik.music.util;

import androidx.fragment.app.FragmentActivity;

import com.prirovik.music.adapter.BaseAdapter2;

public class UiThreadCallback implements MusicPreviewPlayer.OnPlayStateListener {

    private BaseAdapter2 callback;
    private FragmentActivity activity;

    public UiThreadCallback(BaseAdapter2 callback, FragmentActivity activity) {
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void onStateChanged() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // runOnUiThread runs the refresh at once when already on the UI thread, and otherwise
        // queues it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.refresh();
                }
            }
        });
    }
}
