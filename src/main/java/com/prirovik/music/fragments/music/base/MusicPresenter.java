package com.prirovik.music.fragments.music.base;

/**
 * Methods for loading the next page for the music tracks
 *
 */
public interface MusicPresenter extends MusicView2 {

    void loadNextPage();
}
