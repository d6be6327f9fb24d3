/*
 * Presents search over downloaded tracks: keyword history under type 1 and a keyword query of the
 * download store, each run on a fresh background thread. The last results are kept in
 * downloadedMusics so a swipe position can be mapped back to a track, and every access to that
 * list locks on it because worker threads fill it while the UI thread reads it. Deleting removes
 * the store entry and the file, then repeats the search to refresh the view.
 */
package com.prirovik.music.search;

import android.content.Context;
import android.text.TextUtils;

import com.prirovik.music.beans.Music;
import com.prirovik.music.data.download.DownloadStore;
import com.prirovik.music.data.history.SearchHistory;
import com.prirovik.music.util.MusicFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DownloadSearchPresenter extends SearchPresenter implements SearchContract.Presenter {
    private String keyword;
    private List<Music> downloadedMusics = new ArrayList<>();

    public DownloadSearchPresenter(SearchContract.View2 view) {
        super(view);
    }

    @Override
    public void attach(Context context) {
        this.context = context;
        if (cache == null) {
            cache = new SearchHistory(context);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                SearchHistory searchHistory = new SearchHistory(DownloadSearchPresenter.this.context);
                List<String> records = searchHistory.getKeywords(1);
                if (records != null && !records.isEmpty()) {
                    if (view != null) {
                        view.showResults(records);
                    }
                } else {
                    if (view != null) {
                        view.showResults(Collections.EMPTY_LIST);
                    }
                }
            }
        }).start();
    }


    @Override
    public void search(String keyword) {
        if (!TextUtils.equals(keyword, this.keyword)) {
            this.keyword = keyword;
        }
        // Cleared up front so a swipe arriving during the query finds no entries and does nothing.
        synchronized (downloadedMusics) {
            downloadedMusics.clear();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                SearchHistory searchHistory = new SearchHistory(context);
                // Records the keyword in history under type 1 before querying the store by it.
                searchHistory.addKeyword(keyword, 1);

                List<Music> musics = new DownloadStore(context).queryByKeyword(DownloadSearchPresenter.this.keyword);
                if (musics != null && !musics.isEmpty()) {
                    synchronized (downloadedMusics) {
                        downloadedMusics.clear();
                        downloadedMusics.addAll(musics);
                    }

                    if (view != null) {
                        view.showResults(musics);
                    }
                } else {
                    if (view != null) {
                        view.showEmpty();
                    }
                }
            }
        }).start();
    }

    public void deleteMusic(final int position) {
         final Music removeMusic;
         synchronized (downloadedMusics) {
             // Out-of-range positions, as after a cleared list, are ignored.
             if (position < 0 || position >= downloadedMusics.size()) {
                 return;
             }
             removeMusic = downloadedMusics.get(position);
         }
         new Thread(new Runnable() {
             @Override
             public void run() {
                 new DownloadStore(context).delete(removeMusic);
                 File file = MusicFiles.getMusicFile(removeMusic);
                 if (file != null && file.exists()) {
                     file.delete();
                 }
                 // Searching again reloads the list from the store, so the view drops the deleted
                 // row; it also records the keyword in history once more.
                 search(keyword);
             }
         }).start();
    }

    @Override
    public void loadMore() {

    }

    @Override
    public void reload() {
        search(keyword);
    }

    @Override
    public void clearKeyword() {
        // With no keyword, attach redisplays the download history.
        keyword = null;
        attach(context);
    }

    @Override
    public int getType() {
        return 1;
    }
}
