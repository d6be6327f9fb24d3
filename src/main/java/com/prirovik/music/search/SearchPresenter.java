/*
 * Holds what the search presenters share: the view, a Context set by attach, a SearchHistory store
 * and one preview player. attach must run before the other calls, since it supplies the context
 * and creates the history store; attach and saveKeyword read history on new threads and push the
 * keyword list, or an empty list, to the view. Subclasses give getType, which selects whose
 * keyword history is read and written.
 */
package com.prirovik.music.search;

import android.content.Context;
import android.text.TextUtils;

import com.prirovik.music.beans.Music;
import com.prirovik.music.data.history.SearchHistory;
import com.prirovik.music.util.MusicPreviewPlayer;

import java.util.Collections;
import java.util.List;

public abstract class SearchPresenter implements SearchContract.Presenter {
    protected SearchContract.View2 view;
    protected Context context;
    private MusicPreviewPlayer player;
    private Music currentMusic;
    /**
     * volatile because it is assigned on the calling thread and read by the worker threads started
     * below.
     */
    protected volatile SearchHistory cache;

    public SearchPresenter(SearchContract.View2 view) {
        this.view = view;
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
                List<String> records = cache.getKeywords(getType());
                if (records != null && !records.isEmpty()) {
                    if (view != null) {
                        view.showResults(records);
                    }
                } else {
                    if (view != null) {
                        view.showResults(Collections.emptyList());
                    }
                }
            }
        }).start();
    }

    @Override
    public void saveKeyword(final String keyword) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Skipped without a history store or with an empty keyword; otherwise the updated
                // history is shown again.
                if (cache == null || TextUtils.isEmpty(keyword)) {
                    return;
                }
                cache.saveKeyword(keyword, getType());

                List<String> records = cache.getKeywords(getType());
                if (records != null && !records.isEmpty()) {
                    if (view != null) {
                        view.showResults(records);
                    }
                } else {
                    if (view != null) {
                        view.showResults(Collections.emptyList());
                    }
                }
            }
        }).start();
    }

    @Override
    public void playMusic(Music music, MusicPreviewPlayer.OnPlayStateListener callback) {
        if (music == null) {
            return;
        }
        if (music != currentMusic) {
            currentMusic = music;
        }
        // The player is created once, so it keeps the callback from the first playMusic call and
        // later callbacks are not used.
        if (player == null) {
            player = new MusicPreviewPlayer(callback);
        }
        player.play(music);
    }

    @Override
    public void stopPlaying() {
        // Nothing to stop if no preview was ever started.
        if (player != null) {
            player.stop();
        }
    }

}
