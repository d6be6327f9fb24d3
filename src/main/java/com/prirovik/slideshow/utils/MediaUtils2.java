package com.prirovik.slideshow.utils;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import com.prirovik.zenutilis.FileUtils;

import java.io.File;

public class MediaUtils2 {

    /**
     * Registers a finished mp4 with the gallery (MediaStore videos), with its length in ms.
     */
    public static void saveToGallery(Context context, String path, int durationMs) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.TITLE, file.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.SIZE, file.length());
        values.put(MediaStore.Video.Media.DURATION, durationMs);
        values.put(MediaStore.Video.Media.DATE_TAKEN, now);
        values.put(MediaStore.Video.Media.DATE_ADDED, now / 1000);
        values.put(MediaStore.Video.Media.DATE_MODIFIED, file.lastModified() / 1000);
        try {
            context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            // The store refused the row: the system scanner adds the file instead.
            scanFile(context, path);
        }
    }

    /**
     * Asks the media scanner to add or update one file in the gallery.
     */
    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /**
     * Deletes what the folder holds; the folder itself too when deleteSelf is set.
     */
    public static void cleanDirectory(String path, boolean deleteSelf) {
        FileUtils.deleteRecursively(path, deleteSelf);
    }
}
