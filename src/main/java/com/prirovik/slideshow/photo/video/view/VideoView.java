package com.prirovik.slideshow.photo.video.view;

import com.prirovik.videorecorder.bitmaprecorder.mock.MockRecorderView;

/**
 * The screen that shows a preview player: it hosts the recorder view, shows the play controls
 * and follows the playback.
 */
public interface VideoView {
    /** The view the preview recorder draws into. */
    MockRecorderView getRecorderView();

    /** The play button's visibility: VISIBLE (0) means the preview is paused. */
    int getPlayButtonVisibility();

    /** Shows or hides the play controls. */
    void onPlayVisibilityChanged(int visibility);

    /** Shows or hides the overlay tabs. */
    void onTabSelected(int position);

    /** The preview is at position of totalDuration, both in ms. */
    void onPlaybackProgress(int position, int totalDuration);

    /** The preview recorder started. */
    void onPlaybackEnd();

    /** The preview played to its end and is back at the start. */
    void onPlaybackReset();
}
