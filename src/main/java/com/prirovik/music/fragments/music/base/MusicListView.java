package com.prirovik.music.fragments.music.base;

/**
 * Methods for updating the music tracks list
 *
 */
public interface MusicListView<T extends MusicPresenter> extends PresenterBinder<T> {

    void loadMore();
}
