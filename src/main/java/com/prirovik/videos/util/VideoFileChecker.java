package com.prirovik.videos.util;

import com.zentertain.video.medialib.MediaApi;
import com.zentertain.video.medialib.MediaInfo;

/**
 * The class is made to check if it is a playable mp4 video.
 */
public class VideoFileChecker {

  public static boolean isPlayableVideo(String path) {
    // Only paths ending in ".mp4", in any case, reach MediaApi: "a.MP4" passes, while "a.mp4.bak"
    // and names with no dot fail.
    int dotPosition = path.lastIndexOf('.');
    if (dotPosition < 0) {
      return false;
    } else if (!".mp4".equalsIgnoreCase(path.substring(dotPosition))) {
      return false;
    }

    MediaApi api = new MediaApi();
    MediaInfo info = api.getMediaInfo(path);
    // No media info counts as not playable.
    return info != null && info.isSupportVideo();
  }
}
