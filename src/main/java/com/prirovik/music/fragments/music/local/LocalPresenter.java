/*
 * Each loadMusics call scans the device with LocalMusicScanner on a new thread and reports to the
 * view from that thread: loadMore for a null or empty result, showMusics otherwise.
 */
package com.prirovik.music.fragments.music.local;

import android.content.Context;

import com.prirovik.music.beans.Music;
import com.prirovik.music.data.local.LocalMusicScanner;
import com.prirovik.music.fragments.music.base.BaseMusicPresenter;

import java.util.List;

public class LocalPresenter extends BaseMusicPresenter implements LocalContract.Presenter {

    private LocalContract.View2 view;

    public LocalPresenter(LocalContract.View2 view) {
        this.view = view;
    }

    @Override
    public void loadMusics(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The context passed in is used on the worker thread.
                List<Music> list = new LocalMusicScanner().scan(context);
                if (list == null || list.isEmpty()) {
                    if (view != null) view.loadMore();
                } else {
                    if (view != null) view.showMusics(list);
                }
            }
        }).start();
    }
}
