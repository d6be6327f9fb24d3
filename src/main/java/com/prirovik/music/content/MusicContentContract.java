/*
 * Pairs a presenter that loads, pages, refreshes and previews a category's music with a view it
 * drives through loading, list, empty and error states.
 */
package com.prirovik.music.content;

import com.prirovik.music.beans.Music;
import com.prirovik.music.util.MusicPreviewPlayer;

import java.util.List;

public interface MusicContentContract {

    interface MusicContentPresenter {

        void load(String id);

        void loadMore();

        void refresh();

        /**
         * The listener receives the state changes of the preview player used for this music.
         */
        void play(Music music, MusicPreviewPlayer.OnPlayStateListener listener);

        void stop();
    }

    interface MusicContentView {

        void showMusics(List<Music> musics, boolean hasMore);

        void showError();

        void showEmpty();

        void showLoading();
    }
}
