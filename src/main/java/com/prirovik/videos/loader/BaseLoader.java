package com.prirovik.videos.loader;

import java.util.ArrayList;
import java.util.List;

/**
 * The base loader.
 */
public abstract class BaseLoader<D> {

  protected boolean canLoad = true;
  protected boolean forceReload;

  private boolean loading;
  private ArrayList<LoaderListener> listeners;
  private ArrayList<D> data;

  protected BaseLoader() {
    listeners = new ArrayList<>();
    data = new ArrayList<>();
  }

  /**
   * This function is used to add the callback to your loader.
   *
   * @param listener The callback {@link BaseLoader.LoaderListener}.
   */
  public void addListener(BaseLoader.LoaderListener listener) {
    listeners.add(listener);
  }

  /**
   * Begin to load data if it can be loaded.
   */
  public boolean load() {
    if (!getCanLoad()) {
      // A refused load drops forceReload so a later finishLoad appends instead of clearing.
      forceReload = false;
      return false;
    }

    loading = true;
    notifyLoadStart();
    doLoad();
    return true;
  }

  /**
   * Clears the current data, allows loading again and notifies the listeners.
   */
  public void reload() {
    canLoad = true;
    onReset();
    clearData();
    notifyDataChanged();
  }

  /**
   * Refresh method is used when the data requested is new one which need to clear its data.
   */
  public void refresh() {
    canLoad = true;
    forceReload = true;
    // onReset stops running work first; forceReload makes the next finishLoad replace the data
    // rather than append to it.
    onReset();
    onRefreshStart();
    load();
  }

  /**
   * Replaces the current data and notifies the listeners.
   *
   * @param incoming The incoming data.
   */
  public void setData(List<D> incoming) {
    // incoming must not be this loader's own list, or the clear would empty it before the copy.
    this.data.clear();
    this.data.addAll(incoming);
    notifyDataChanged();
  }

  /**
   * Returns a copy of the current data.
   *
   * @return the list of data.
   */
  public List<D> getData() {
    // A copy, so callers cannot change the loader's data.
    return new ArrayList<>(data);
  }

  /**
   * Reset the status of loader.
   */
  public void reset() {
    // onReset runs twice here, once more inside reload, so it must allow repeated calls. Listeners
    // are cleared first, so the change reload reports reaches no one.
    onReset();
    listeners.clear();
    reload();
  }

  public boolean getCanLoad() {
    return canLoad;
  }

  /**
   * This function is used to do some work when the loader can load data.
   */
  protected abstract void doLoad();

  /**
   * This function will be called when the loader is refreshed or reset.
   */
  public void onReset() {
  }

  /**
   * This function will be invoked when the refresh happens.
   */
  protected void onRefreshStart() {

  }

  /**
   * The function will be invoked when the load begins.
   */
  protected void notifyLoadStart() {
    loading = true;
    for (LoaderListener listener : listeners) {
      listener.onLoadStart(this);
    }
  }

  /**
   * This function is invoked when the load is finished.
   *
   * @param incoming The incoming data you want to append to current data.
   */
  protected void finishLoad(List<D> incoming) {
    loading = false;

    // Without forceReload, incoming is appended to the existing data.
    if (forceReload) {
      forceReload = false;
      clearData();
    }

    if (incoming != null) {
      data.addAll(incoming);
    }

    // Listeners get onLoadFinished before onDataChanged.
    for (LoaderListener listener : listeners) {
      listener.onLoadFinished(this);
    }

    notifyDataChanged();
  }

  /**
   * If you wanna clear all data, please call this function.
   */
  protected void clearData() {
    data.clear();
  }

  /**
   * Disable the load once loaded all current data which is helpful for local loading.
   */
  protected void disableLoad() {
    canLoad = false;
  }

  /**
   * Just notify the data is changed, and let listeners update views according to the new data.
   */
  protected void notifyDataChanged() {
    for (LoaderListener listener : listeners) {
      listener.onDataChanged(this);
    }
  }

  public interface LoaderListener {
    void onLoadStart(BaseLoader loader);

    void onLoadFinished(BaseLoader loader);

    void onDataChanged(BaseLoader loader);
  }
}
