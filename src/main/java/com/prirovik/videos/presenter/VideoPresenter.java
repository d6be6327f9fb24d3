/*
 * Connects a VideoView to a VideoLoader. start shows the loading state and refreshes the scan, and
 * stop resets the loader, which cancels any scan, drops its listeners and clears its data. Every
 * data change pushes a copy of the loader's list to the view.
 */
package com.prirovik.videos.presenter;

import android.content.Context;

import com.prirovik.videos.loader.BaseLoader;
import com.prirovik.videos.task.BasePresenter;
import com.prirovik.videos.task.VideoLoader;
import com.prirovik.videos.view.VideoView;

public class VideoPresenter extends BasePresenter implements VideoListView {

  private VideoView view;
  private VideoLoader loader;

  public VideoPresenter(Context context, VideoView view) {
    this.view = view;
    loader = new VideoLoader(context.getApplicationContext());
    loader.addListener(this);
  }

  @Override public void start() {
    view.showLoading();
    loader.refresh();
  }

  @Override public void stop() {
    loader.reset();
  }

  @Override public void onDataChanged(BaseLoader loader) {
    view.showVideos(this.loader.getData());
  }
}
