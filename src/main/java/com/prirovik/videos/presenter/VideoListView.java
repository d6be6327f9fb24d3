package com.prirovik.videos.presenter;

/**
 * What the gallery screen asks of its presenter.
 */
public interface VideoListView {
  void start();

  void stop();
}
