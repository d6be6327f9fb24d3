/*
 * Runs paged online track searches through the Retrofit MusicApi with RxJava, 20 tracks a page,
 * and keeps the accumulated rows in tracks, which is handed to the view as a whole each time.
 * search, reload and attach each bump requestGeneration, and both response handlers compare it
 * with the value captured when the request began, so answers to an older request are dropped. A
 * full page is followed by an EmptyBeans footer row; loadMore strips it with removeFooter and
 * fetches the next page.
 */
package com.prirovik.music.search;

import android.content.Context;
import android.text.TextUtils;

import com.prirovik.music.api.ApiClient;
import com.prirovik.music.api.MusicApi;
import com.prirovik.music.beans.EmptyBeans;
import com.prirovik.music.beans.Music;
import com.prirovik.music.beans.Track;
import com.prirovik.music.beans.Tracks;

import java.util.ArrayList;
import java.util.List;

public class OnlineSearchPresenter extends SearchPresenter implements SearchContract.Presenter {
    /**
     * 1-based page number sent to the API; decremented again when a later page fails.
     */
    private int page = 1;
    /**
     * Increased for each new search, reload or attach; a response whose captured value differs is
     * ignored.
     */
    private int requestGeneration;

    // true once a page came back with fewer than 20 tracks
    private boolean hasMore;
    private String keyword;
    /**
     * Holds Music rows plus at most one trailing footer object; response handlers change it on the
     * main thread.
     */
    private List<Object> tracks = new ArrayList<>();

    OnlineSearchPresenter(SearchContract.View2 view) {
        super(view);
        this.view = view;
    }

    @Override
    public void attach(Context context) {
        // Dropping pending responses here keeps an old search from repainting over the history
        // list that attach is about to show.
        requestGeneration++;
        if (tracks != null && !tracks.isEmpty()) {
            tracks.clear();
        }
        super.attach(context);
    }

    @Override
    public void search(String keyword) {
        if (!TextUtils.equals(keyword, this.keyword)) {
            this.keyword = keyword;
        }
        page = 1;
        requestGeneration++;
        tracks.clear();
        if (view != null) {
            view.showLoading();
        }
        loadTracks();
    }

    @Override
    public void reload() {
        page = 1;
        requestGeneration++;
        tracks.clear();
        if (view != null) {
            view.showLoading();
        }
        loadTracks();
    }

    @Override
    public void loadMore() {
        // Proceeds only while hasMore is false, the state left after a full page of 20; a short or
        // empty page sets it true and stops further paging.
        if (!hasMore) {
            page++;
            removeFooter();
            loadTracks();
        }
    }

    @Override
    public void clearKeyword() {
        keyword = "";
        tracks.clear();
        attach(context);
    }

    @Override
    public int getType() {
        return 0;
    }

    private void loadTracks() {
        final int generation = requestGeneration;
        // generation, captured before the request, is compared in both handlers.
        ApiClient.getRetrofit()
                .create(MusicApi.class)
                .searchTracks(keyword, page, 20)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(new io.reactivex.functions.Function<Tracks, List<Music>>() {
                    @Override
                    public List<Music> apply(Tracks tracks) throws Exception {
                        // Runs on the io scheduler, so the keyword is stored in history off the
                        // main thread on every successful page.
                        if (cache != null) {
                            cache.addKeyword(keyword, 0);
                        }
                        List<Music> musicList = new ArrayList<>();
                        List<Track> tracksList = tracks.getTracks();
                        if (tracksList != null && !tracksList.isEmpty()) {
                            for (Track track : tracksList) {
                                musicList.add(new Music(track));
                            }
                        }
                        return musicList;
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<List<Music>>() {
                    @Override
                    public void accept(List<Music> musics) throws Exception {
                        if (generation != requestGeneration) {
                            return;
                        }
                        if (musics != null && !musics.isEmpty()) {
                            tracks.addAll(musics);
                            // Example: 20 tracks set hasMore false and append the footer; 7 tracks
                            // set it true, add no footer and stop paging.
                            hasMore = musics.size() >= 20 ? false : true;
                            if (!hasMore) {
                                tracks.add(new EmptyBeans());
                            }
                        } else {
                            hasMore = true;
                        }
                        // A short or empty page removes any footer left from an earlier full page.
                        if (hasMore) {
                            removeFooter();
                        }
                        if (tracks.isEmpty()) {
                            if (view != null) {
                                view.showEmpty();
                            }
                        } else {
                            if (view != null) {
                                view.showResults(tracks);
                            }
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (generation != requestGeneration) {
                            return;
                        }
                        // Undoes the increment from loadMore so the same page is requested next
                        // time; page 1 stays 1.
                        if (page > 1) {
                            page--;
                        }
                        removeFooter();
                        // If rows are already listed, the error is silent and the current list
                        // stays.
                        if (tracks.isEmpty()) {
                            if (view != null) {
                                view.showNetworkError();
                            }
                        }
                    }
                });
    }

    // Drops the trailing footer item unless the list ends with a track
    private void removeFooter() {
        if (!tracks.isEmpty()) {
            // The footer is any null or non-Music object in the last slot; the EmptyBeans appended
            // after a full page is the case this code produces.
            if (tracks.get(tracks.size() - 1) == null || !(tracks.get(tracks.size() - 1) instanceof Music)) {
                tracks.remove(tracks.size() - 1);
            }
        }
    }
}
