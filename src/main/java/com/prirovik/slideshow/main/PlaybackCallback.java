package com.prirovik.slideshow.main;

import com.prirovik.slideshow.photo.video.listener.PlayerListener;
import com.prirovik.slideshow.photo.video.view.VideoView;

/**
 * What the preview presenter needs from the editor screen: the view it draws into and the
 * playback events it reports.
 */
public interface PlaybackCallback extends VideoView, PlayerListener {
}
