/*
 * Presents search over music on the device: each search saves the keyword to history under type 2
 * and scans for matches on a new background thread, reporting results or the empty view. Attach,
 * keyword history and playback come from SearchPresenter.
 */
package com.prirovik.music.search;

import com.prirovik.music.beans.Music;
import com.prirovik.music.data.history.SearchHistory;
import com.prirovik.music.data.local.LocalMusicScanner;

import java.util.List;

public class LocalSearchPresenter extends SearchPresenter implements SearchContract.Presenter {
    private String keyword;

    public LocalSearchPresenter(SearchContract.View2 view) {
        super(view);
    }

    @Override
    public void search(String keyword) {
        this.keyword = keyword;
        new Thread(new Runnable() {
            @Override
            public void run() {
                SearchHistory searchHistory = new SearchHistory(context);
                searchHistory.addKeyword(LocalSearchPresenter.this.keyword, getType());
                List<Music> musics = new LocalMusicScanner().search(context, keyword);
                if (musics != null && !musics.isEmpty()) {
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

    @Override
    public void loadMore() {

    }

    @Override
    public void reload() {
        search(keyword);
    }

    @Override
    public void clearKeyword() {
        // Clearing resets the keyword, and attach shows the type 2 history again.
        keyword = "";
        attach(context);
    }

    @Override
    public int getType() {
        return 2;
    }
}
