package com.prirovik.videos.view;

import com.prirovik.videos.model.VideoItem;

import java.util.List;

/**
 * The screen side of the video gallery.
 */
public interface VideoView {
  void showLoading();

  /**
   * Called each time the scan finds more videos, with every video found so far.
   */
  void showVideos(List<VideoItem> videos);
}
