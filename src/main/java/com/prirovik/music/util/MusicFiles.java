/*
 * Resolves where tracks live on disk: a music folder under slideshow on mounted external storage,
 * created on demand. Each downloaded track is stored there as name.media. Names go through
 * resolveInDir, which rejects any name whose canonical path leaves the folder. Tracks without a
 * media extension are treated as local files addressed by their download URL.
 */
package com.prirovik.music.util;

import android.os.Environment;
import android.text.TextUtils;

import com.prirovik.music.beans.Music;

import java.io.File;
import java.io.IOException;

public class MusicFiles {

    /**
     * Returns null when the name escapes the music folder. With no mounted storage, the name
     * resolves against the working directory.
     */
    public static String getFile(String name) {
        File musicDir = getMusicDir();
        File file = resolveInDir(musicDir, name);
        return file == null ? null : file.getAbsolutePath();
    }

    private static File resolveInDir(File dir, String name) {
        File file = new File(dir, name);
        if (dir == null) {
            return file;
        }
        try {
            // The trailing separator keeps a sibling such as music2 from matching the prefix
            // music; a name like ../x canonicalizes outside the folder and returns null.
            String base = dir.getCanonicalPath() + File.separator;
            if (!file.getCanonicalPath().startsWith(base)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    public static File getMusicFile(Music music) {
        if (music == null) {
            return null;
        }
        if (!TextUtils.isEmpty(music.getMedia())) {
            File musicDir = getMusicDir();
            return resolveInDir(musicDir, music.getName() + "." + music.getMedia());
        } else {
            File musicFile = new File(music.getDownloadUrl());
            if (musicFile.exists() && musicFile.length() > 0) {
                return musicFile;
            } else {
                return new File(music.getDownloadUrl());
            }
        }
    }

    public static File getMusicDir() {
        if (!TextUtils.equals(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED)) {
            return null;
        }

        File cacheDir = new File(Environment.getExternalStorageDirectory(), "slideshow");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        File musicDir = new File(cacheDir, "music");
        if (!musicDir.exists()) {
            musicDir.mkdir();
        }

        return musicDir;
    }

    public static boolean isDownloaded(Music track) {
        if (track == null || TextUtils.isEmpty(track.getName())) {
            return false;
        }
        if (!TextUtils.isEmpty(track.getMedia())) {
            File musicDir = getMusicDir();
            File trackFile = resolveInDir(musicDir, track.getName() + "." + track.getMedia());
            if (trackFile == null) {
                return false;
            }
            if (trackFile.exists()) {
                if (trackFile.length() > 0) {
                    return true;
                }
                // An empty file counts as not downloaded and is deleted here, so later checks also
                // return false until it is written again.
                trackFile.delete();
            }
            return false;
        } else {
            // With no media extension the track is treated as a local file, so it counts as
            // downloaded without any check.
            return true;
        }
    }

}
