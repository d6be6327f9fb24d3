package com.prirovik.videos.task;

import com.prirovik.videos.loader.BaseLoader;

/**
 * A presenter that listens to a loader; subclasses override the loader events they use.
 */
public abstract class BasePresenter implements BaseLoader.LoaderListener {

  public abstract void start();

  public abstract void stop();

  @Override public void onLoadStart(BaseLoader loader) {
  }

  @Override public void onLoadFinished(BaseLoader loader) {
  }

  @Override public void onDataChanged(BaseLoader loader) {
  }
}
