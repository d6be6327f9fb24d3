/*
 * Scans the device for videos on a background thread and feeds them into BaseLoader. doLoad starts
 * one ScanTask. The task publishes each playable video, and on the main thread the growing result
 * list replaces the loader's data, so listeners see partial results while the scan runs. On
 * completion the loader disables further loads and passes the same list to finishLoad.
 */
package com.prirovik.videos.task;

import android.content.Context;
import android.os.AsyncTask;

import com.prirovik.videos.loader.BaseLoader;
import com.prirovik.videos.model.VideoItem;
import com.prirovik.videos.util.VideoFileChecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The Loader Class which is used to scan video files in device.
 */
public class VideoLoader extends BaseLoader<VideoItem> {

  private Context context;
  private ScanTask scanTask;

  public VideoLoader(Context context) {
    super();
    this.context = context;
  }

  @Override protected void doLoad() {
    // After a scan finishes, scanTask stays set, so later loads do not scan again until onReset
    // clears it.
    if (scanTask == null) {
      scanTask = new ScanTask();
      ExecutorService executor = Executors.newSingleThreadExecutor();
      scanTask.executeOnExecutor(executor);
      // shutdown still lets the task already submitted run, and the executor's thread ends once
      // that task is done.
      executor.shutdown();
    }
  }

  @Override public void onReset() {
    super.onReset();
    if (scanTask != null) {
      // After a cancel, AsyncTask does not call onPostExecute, so a cancelled scan never reaches
      // finishLoad.
      scanTask.cancel(true);
      scanTask = null;
    }
  }

  class ScanTask extends AsyncTask<Integer, VideoItem, List<VideoItem>> {

    /**
     * Only touched from onProgressUpdate and onPostExecute, which both run on the main thread.
     */
    List<VideoItem> results = new ArrayList<>();

    @Override protected List<VideoItem> doInBackground(Integer... params) {
      return scan(params);
    }

    @Override protected void onProgressUpdate(VideoItem... values) {
      addProgressVideos(values);
    }

    @Override protected void onPostExecute(List<VideoItem> result) {
      deliverResult(result);
    }

    protected List<VideoItem> scan(Integer... params) {
      // Example: buckets [app: empty, Camera: 2 playable, X: none playable, Y: 1 playable] give
      // Camera id 0 and Y id 1, because X never increments the counter.
      int groupIndex = -1;
      VideoScanner scanner = new VideoScanner();
      List<ArrayList<VideoItem>> buckets = scanner.scan(context);

      for (ArrayList<VideoItem> bucket : buckets) {
        if (bucket.size() == 0) continue;
        boolean havePlayable = false;
        for (VideoItem video : bucket) {
          if (VideoFileChecker.isPlayableVideo(video.getPath())) {
            // Every bucket that holds at least one playable video gets its
            // own group id; unplayable videos are skipped.
            if (!havePlayable) {
              groupIndex++;
              havePlayable = true;
            }
            video.setGroupId(groupIndex);
            publishProgress(video);
          }
        }
      }

      // Returns the same list that addProgressVideos fills, so deliverResult receives it by
      // reference.
      return results;
    }

    protected void addProgressVideos(VideoItem... values) {
      super.onProgressUpdate(values);
      results.addAll(Arrays.asList(values));
      // setData copies the list into the loader's own data and notifies the listeners.
      setData(results);
    }

    protected void deliverResult(List<VideoItem> videos) {
      super.onPostExecute(videos);
      // Load is disabled before finishLoad so that listeners notified there already see
      // getCanLoad() as false.
      disableLoad();
      finishLoad(videos);
    }
  }
}
