/*
 * Fetches a category's tracks from MusicApi twenty at a time, turns each Track into a Music,
 * accumulates them across pages and reports the result to the view. load stores the category id
 * that every later fetch uses, so it has to come before loadMore or refresh. page and endReached
 * carry the paging state: loadMore advances page unless the last reply was short, and a failed
 * fetch steps page back so the next loadMore asks for the same page again. Preview playback goes
 * through one lazily created MusicPreviewPlayer, with playingMusic tracking which item's flags to
 * reset when another is played.
 */
package com.prirovik.music.content;

import com.prirovik.music.api.ApiClient;
import com.prirovik.music.api.MusicApi;
import com.prirovik.music.beans.Music;
import com.prirovik.music.beans.Track;
import com.prirovik.music.beans.Tracks;
import com.prirovik.music.util.MusicPreviewPlayer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MusicListPresenter implements MusicContentContract.MusicContentPresenter {

    private MusicContentContract.MusicContentView view;

    /**
     * Accumulates every page fetched; this same list object is handed to the view and is emptied
     * only by refresh.
     */
    private List<Music> musics = new ArrayList<>();
    private int page = 1;
    private String categoryId;
    /**
     * True when the last reply held fewer than 20 items, for example 7; a full page of 20 leaves
     * it false so another page is requested.
     */
    private boolean endReached;
    private Music playingMusic;

    private MusicPreviewPlayer player;

    public MusicListPresenter(MusicContentContract.MusicContentView view) {
        this.view = view;
    }

    @Override
    public void load(String id) {
        this.categoryId = id;
        fetchPage();
    }

    @Override
    public void refresh() {
        // Clearing before fetching page 1 makes the reply rebuild the list from scratch and lets
        // fetchPage show the loading view again.
        if (!musics.isEmpty()) {
            musics.clear();
        }
        page = 1;
        fetchPage();
    }

    @Override
    public void loadMore() {
        if (endReached) {
            return;
        }
        // page is advanced before the request; the error handler steps it back if the request
        // fails.
        page ++;
        fetchPage();
    }

    @Override
    public void play(Music music, MusicPreviewPlayer.OnPlayStateListener listener) {
        if (music == null) {
            return;
        }
        // Compared by identity: when a different item starts, the previous one has its play and
        // loading flags cleared so it no longer shows as playing.
        if (playingMusic != music) {
            if (playingMusic != null) {
                playingMusic.setPlay(false);
                playingMusic.setLoading(false);
            }
            playingMusic = music;
        }
        // The player is created once, with the first listener given; listeners passed to later
        // calls are not used.
        if (player == null) {
            player = new MusicPreviewPlayer(listener);
        }
        player.play(music);
    }

    @Override
    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    private void fetchPage() {
        // Only the first page replaces the screen with the loading view; later pages load behind
        // the list already shown.
        if (page == 1 && view != null) {
            view.showLoading();
        }

        // The request for this category, page and page size 20, plus the mapping to Music, run on
        // an io thread; results and errors are delivered on the Android main thread.
        ApiClient.getRetrofit().create(MusicApi.class).getTracksByMood(categoryId, page, 20)
                .subscribeOn(Schedulers.io())
                .map(new Function<Tracks, List<Music>>() {

                    @Override
                    public List<Music> apply(Tracks tracks) throws Exception {
                        List<Music> result = new ArrayList<>();
                        List<Track> tracks2 = tracks.getTracks();
                        // A reply with a null or empty track list maps to an empty list, which
                        // counts as the last page.
                        if (tracks2 != null && !tracks2.isEmpty()) {
                            for (Track track : tracks2) {
                                result.add(new Music(track));
                            }
                        }
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Music>>() {

                    @Override
                    public void accept(List<Music> newMusics) throws Exception {
                        musics.addAll(newMusics);
                        endReached = newMusics.size() < 20;
                        // The list can be empty here only when nothing has been loaded yet and
                        // this reply was empty too, which is reported as showEmpty.
                        if (!musics.isEmpty()) {
                            if (view != null) {
                                view.showMusics(musics, endReached);
                            }
                        } else if (view != null) {
                            view.showEmpty();
                        }
                    }
                }, new Consumer<Throwable>() {

                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // For example, if page 3 fails, page goes back to 2 and the next loadMore
                        // asks for page 3 again; page 1 is never lowered.
                        if (page > 1) {
                            page--;
                        }
                        // 之前有数据时，不显示错误视图
                        if (musics.isEmpty() && view != null) {
                            view.showError();
                        }
                    }
                });
    }
}
