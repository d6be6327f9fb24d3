package com.prirovik.slideshow.widgets;

import android.net.Uri;

import com.prirovik.music.download.FileDownloader;
import com.prirovik.slideshow.FileUtils;

import java.io.File;

/**
 * Downloads one font of the text editor to the fonts folder, under the file name the URL ends
 * with (e.g. ".../tf3.ttf" is saved as tf3.ttf).
 */
public class TypefaceDownloader extends FileDownloader {

    public TypefaceDownloader(String url, DownloadListener listener) {
        setUrl(url);
        setSavePath(FileUtils.getFontPath(Uri.parse(url).getLastPathSegment()));
        setListener(listener);
    }

    /**
     * An empty font file left by a broken download is fetched again; a complete one is used.
     */
    @Override
    protected boolean isIncomplete(File file) {
        return file.length() == 0;
    }
}
