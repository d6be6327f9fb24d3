package com.prirovik.music.search;

import android.content.Context;

import com.prirovik.music.beans.Music;
import com.prirovik.music.util.MusicPreviewPlayer;

import java.util.List;

/**
 * Contract between a search screen and its presenter. Before a search the list holds the keyword
 * history (Strings) of the presenter's type; after it, the matching tracks.
 */
public interface SearchContract {

    interface Presenter {
        void attach(Context context);

        void search(String keyword);

        void loadMore();

        void reload();

        void clearKeyword();

        void saveKeyword(String keyword);

        void playMusic(Music music, MusicPreviewPlayer.OnPlayStateListener listener);

        void stopPlaying();

        /** 0 online, 1 downloads, 2 device music */
        int getType();
    }

    interface View2 {
        void setPresenter(Presenter presenter);

        void showResults(List results);

        void showNetworkError();

        void showEmpty();

        void showLoading();
    }
}
