/*
 * Queries MediaStore for external videos, newest first, and keeps only readable, non-empty files.
 * Videos are grouped into buckets keyed by the name of their parent folder. The app folder and
 * "Camera" buckets are created first and stay first, even when empty, and the remaining buckets
 * follow in the order their folders are first seen. Each video is given its path, its index in its
 * bucket, a header icon chosen by folder name, and that folder name as its group name.
 */
package com.prirovik.videos.task;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.prirovik.videos.R;
import com.prirovik.videos.model.VideoItem;
import com.prirovik.videos.util.AppSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The class is used to scan video files in device.
 */
public class VideoScanner {

  public List<ArrayList<VideoItem>> scan(Context context) {
    AppSettings settings = AppSettings.getInstance();
    HashMap<String, ArrayList<VideoItem>> videosMap = new HashMap<>();
    ArrayList<String> foldersKey = new ArrayList<>();

    // An empty folder name in settings falls back to the app name string.
    String appFolder = settings.getFolderName();
    if (TextUtils.isEmpty(appFolder)) {
      appFolder = context.getString(R.string.app_name);
    }
    // The app's and the camera's buckets always come first.
    videosMap.put(appFolder, new ArrayList<VideoItem>());
    // Keys are bare folder names, so any folder named Camera, in whatever path, joins this bucket.
    videosMap.put("Camera", new ArrayList<VideoItem>());
    foldersKey.add(appFolder);
    foldersKey.add("Camera");

    String[] projection = { MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME,
        MediaStore.Video.Media.DATE_ADDED };
    // Because of this order, positionInGroup 0 is the newest video in each bucket.
    String sortOrder = MediaStore.Video.Media.DATE_ADDED + " DESC";
    Cursor cursor = null;

    try {
      cursor = context.getContentResolver()
          .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, sortOrder);
      if (cursor != null) {
        while (cursor.moveToNext()) {
          String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
          if (TextUtils.isEmpty(path)) continue;

          File file = new File(path);
          if (file.exists() && file.canRead() && file.length() > 0) {
            VideoItem video = new VideoItem();
            video.setPath(path);

            // Only the parent's name is used, so /a/Movies and /b/Movies share one bucket.
            file = file.getParentFile();
            String folderName = file.getName();
            ArrayList<VideoItem> videos = videosMap.get(folderName);
            // foldersKey records each new folder the first time it is seen, which fixes the output
            // order.
            if (videos == null) {
              videosMap.put(folderName, new ArrayList<VideoItem>());
              videos = videosMap.get(folderName);
              foldersKey.add(folderName);
            }

            // Example: the third video found in Camera gets position 2.
            video.setPositionInGroup(videos.size());
            videos.add(video);

            if (TextUtils.equals(appFolder, folderName)) {
              // App buckets.
              video.setHeaderIcon(R.drawable.app_header_icon);
            } else if (TextUtils.equals("WhatsApp Video", folderName)) {
              // WhatsApp buckets.
              video.setHeaderIcon(R.drawable.share_whatsapp);
            } else if (TextUtils.equals("Instagram", folderName)) {
              // Instagram buckets.
              video.setHeaderIcon(R.drawable.share_instagram);
            } else {
              // Other buckets.
              video.setHeaderIcon(R.drawable.other_header_icon);
            }
            video.setGroupName(folderName);
          }
        }
      }
    } catch (Exception e) {
      // Any failure is only printed, and the buckets built up to that point are still returned.
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    List<ArrayList<VideoItem>> result = new ArrayList<>();
    // Walks foldersKey rather than the map, because HashMap iteration order is not defined.
    for (int i = 0; i < foldersKey.size(); i++) {
      ArrayList<VideoItem> videos = videosMap.get(foldersKey.get(i));
      if (videos != null) result.add(videos);
    }
    return result;
  }
}
