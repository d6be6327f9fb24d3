package com.prirovik.slideshow;

import android.os.Environment;
import android.text.TextUtils;

import com.prirovik.music.beans.Music;
import com.prirovik.music.util.MusicFiles;
import com.prirovik.slideshow.exception.StorageException;

import java.io.File;

/**
 * Paths of the slideshow's own files on the external storage: fonts, caches, thumbnails, work
 * files and new videos, all under {@code <external storage>/slideshow}.
 */
public class FileUtils {

    private static File getRootDir() {
        return new File(Environment.getExternalStorageDirectory(), "slideshow");
    }

    private static File getDir(String name) {
        File dir = new File(getRootDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static String getFontPath(String fontName) {
        return new File(getDir("tf"), fontName).getAbsolutePath();
    }

    /**
     * A work file for a cut of the given audio or video, in the temp folder that is cleared after
     * an export, e.g. "song.mp3" gives "temp/song_1700000000000.m4a".
     */
    public static String getOutputPath(String sourcePath) {
        String name = new File(sourcePath).getName();
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        return new File(getDir("temp"), name + "_" + System.currentTimeMillis() + ".m4a").getAbsolutePath();
    }

    /**
     * Deletes everything inside the directory; with deleteSelf the directory goes too.
     */
    public static void clearDirectory(String path, boolean deleteSelf) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        com.prirovik.zenutilis.FileUtils.deleteRecursively(path, deleteSelf);
    }

    public static String getCacheDir() {
        return getDir("cache").getAbsolutePath();
    }

    public static String getCacheDirPath() {
        return getCacheDir();
    }

    /**
     * A new file path inside dir, named by the current time; throws when dir cannot be used.
     */
    public static String buildFilePath(String dir) throws StorageException {
        if (!TextUtils.equals(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED)) {
            throw new StorageException("external storage is not mounted");
        }
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            throw new StorageException("cannot create " + dir);
        }
        return new File(folder, newFileName()).getAbsolutePath();
    }

    public static String newFileName() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static String newVideoPath() {
        return new File(getDir("video"), newFileName() + ".mp4").getAbsolutePath();
    }

    /**
     * The thumbnail of a video, e.g. ".../clip.mp4" gives "thumbnail/clip.jpg".
     */
    public static String getThumbnailPath(String videoPath) {
        String name = new File(videoPath).getName();
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        return new File(getDir("thumbnail"), name + ".jpg").getAbsolutePath();
    }

    /**
     * The local file of a picked track, or null when there is none.
     */
    public static String getMusicCachePath(Music music) {
        File file = MusicFiles.getMusicFile(music);
        return file == null ? null : file.getAbsolutePath();
    }

    static File getVideoDir() {
        return getDir("video");
    }
}
