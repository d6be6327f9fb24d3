/*
 * Holds the downloaded-track list for the download screen. loadMusics creates the DownloadStore
 * once from the first context, then queries it on a new thread. It reports either loadMore for an
 * empty result or showMusics with the shared musics list. deleteMusic removes a track from the
 * store and deletes its file, then reloads.
 */
package com.prirovik.music.fragments.music.dowload;

import android.content.Context;

import com.prirovik.music.beans.Music;
import com.prirovik.music.data.download.DownloadStore;
import com.prirovik.music.fragments.music.base.BaseMusicPresenter;
import com.prirovik.music.util.MusicFiles;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadPresenter extends BaseMusicPresenter implements DownloadContract.Presenter {

    private DownloadContract.View2 view;
    private List<Music> musics = new CopyOnWriteArrayList<>();
    private DownloadStore musicStore;

    public DownloadPresenter(DownloadContract.View2 view) {
        this.view = view;
    }

    @Override
    public void loadMusics(final Context context) {
        if (musicStore == null) musicStore = new DownloadStore(context);
        // Cleared on the caller's thread right away, so a delete arriving before the query
        // finishes finds an empty list and returns.
        if (!musics.isEmpty()) musics.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Music> list = musicStore.queryAll();
                // clear and addAll run together under the lock, replacing the old contents with
                // the new query result.
                synchronized (musics) {
                    musics.clear();
                    if (list != null && !list.isEmpty()) {
                        musics.addAll(list);
                    }
                }
                // 加载不到音乐
                if (musics.isEmpty()) {
                    if (view != null) view.loadMore();
                }
                // 加载到音乐
                else {
                    if (view != null) view.showMusics(musics);
                }
            }
        }).start();
    }

    @Override
    public void deleteMusic(int position) {
        // An out-of-range position, an empty list or a store not yet created makes the call a
        // no-op.
        if (musicStore == null || musics.isEmpty() || position < 0 || position >= musics.size()) return;
        final Music music = musics.get(position);
        if (music == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (musicStore != null) {
                    musicStore.delete(music);
                    File file = MusicFiles.getMusicFile(music);
                    if (file != null && file.exists()){
                        file.delete();
                    }
                    // Passing null works here because musicStore already exists, so the context is
                    // never used to build a new store.
                    loadMusics(null); // 重新加载数据
                }
            }
        }).start();
    }

    public void release() {}
}
