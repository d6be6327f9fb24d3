package com.prirovik.slideshow.utils;

public class ProgressUtils {

    /**
     * Receives the progress of a long job, in percent.
     */
    public interface ProgressListener {
        void onProgress(int progress);
    }
}
