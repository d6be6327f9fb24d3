/*
 * Shows the videos reported by the presenter. The presenter calls showLoading and showVideos, and
 * the screen only toggles the loading and empty views and feeds the adapter. The presenter starts
 * in onCreate after the views and the adapter exist, and stops in onDestroy. A tap wraps the
 * video's path in a MyVideo and opens the trim screen for a result.
 */
package com.prirovik.videos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.prirovik.funimate.trim.TrimActivity;
import com.prirovik.slideshow.api.beans.MyVideo;
import com.prirovik.videos.adapter.VideoGridAdapter;
import com.prirovik.videos.model.VideoItem;
import com.prirovik.videos.presenter.VideoPresenter;
import com.prirovik.videos.view.VideoView;

import java.util.List;

/**
 * The device's videos in a two-column grid under sticky folder headers, the app's folder and
 * Camera first. A tap opens the trim screen on that video.
 */
public class VideoGalleryActivity extends AppCompatActivity implements VideoView {

  /**
   * The request code under which the trim screen is started.
   */
  public static final int REQUEST_TRIM = 0x31;

  private VideoPresenter presenter;
  private VideoGridAdapter adapter;
  private View loadingView;
  private View emptyView;

  /**
   * Starts the gallery with a plain intent, with no extras.
   */
  public static void start(Activity activity) {
    activity.startActivity(new Intent(activity, VideoGalleryActivity.class));
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_video_gallery);
    // The back control closes this screen.
    findViewById(R.id.video_gallery_back).setOnClickListener(v -> finish());
    loadingView = findViewById(R.id.video_gallery_loading);
    emptyView = findViewById(R.id.video_gallery_empty);

    adapter = new VideoGridAdapter(this);
    StickyGridHeadersGridView grid = (StickyGridHeadersGridView) findViewById(R.id.video_grid);
    grid.setAdapter(adapter);
    // The grid translates its own positions (headers, fillers) back to the adapter's.
    grid.setOnItemClickListener((parent, view, position, id) -> openVideo(adapter.getVideo(position)));

    // The presenter gets this activity as both its context and its view, and is started only once
    // the views and the adapter it updates are set.
    presenter = new VideoPresenter(this, this);
    presenter.start();
  }

  private void openVideo(VideoItem item) {
    MyVideo video = new MyVideo();
    // Only the file path is set on the video that goes to the trim screen.
    video.setVideoFilePath(item.getPath());
    TrimActivity.start2(this, video, REQUEST_TRIM);
  }

  @Override public void showLoading() {
    loadingView.setVisibility(View.VISIBLE);
    emptyView.setVisibility(View.GONE);
  }

  @Override public void showVideos(List<VideoItem> videos) {
    loadingView.setVisibility(View.GONE);
    // Each call carries every video found so far, so the empty view shows only while the whole
    // list is empty.
    emptyView.setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
    adapter.setVideos(videos);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Stops the presenter started in onCreate.
    presenter.stop();
  }
}
