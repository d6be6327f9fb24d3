/*
 * Download task that saves a track from its download URL into the music directory as name.media.
 * With a null track nothing is configured, and isIncomplete reports false for every file.
 */
package com.prirovik.music.util;

import com.prirovik.music.beans.Music;
import com.prirovik.music.download.FileDownloader;

import java.io.File;

public class MusicDownloadTask extends FileDownloader {

    private Music music;

    public MusicDownloadTask(Music music, FileDownloader.DownloadListener listener) {
        this.music = music;
        if (this.music != null) {
            setSavePath(MusicFiles.getFile(this.music.getName() + "." + this.music.getMedia()));
            setUrl(music.getDownloadUrl());
            setListener(listener);
        }
    }

    @Override
    protected boolean isIncomplete(File file) {
        return false;
    }
}
