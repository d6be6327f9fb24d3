package com.prirovik.slideshow.photo.video.task;

import android.os.AsyncTask;

import com.prirovik.slideshow.FileUtils;

/**
 * Runs after an export has been saved: empties the shared cache folder (strip thumbnails and
 * other work files) on a background thread.
 */
public class ExportFinishedTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... voids) {
        FileUtils.clearDirectory(FileUtils.getCacheDir(), false);
        return null;
    }
}
