package com.prirovik.slideshow.preview;

import com.prirovik.slideshow.preview.listener.PreviewListener;

/**
 * Joins the editor and the preview screen: the editor hands over its exporter (the source) and
 * the chosen resolution, and the preview screen's listener starts the export and gets its start,
 * progress, completion and cancel.
 */
public class PreviewManager {

    private static PreviewManager instance;

    private PreviewListener source;
    private int resolution;
    private PreviewProActivity.PreviewListener listener;

    public static synchronized PreviewManager getInstance() {
        if (instance == null) {
            instance = new PreviewManager();
        }
        return instance;
    }

    public void setSource(PreviewListener source) {
        this.source = source;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    /**
     * The preview screen is ready: the source exports at the stored resolution and reports to
     * the listener. A recreated screen gives its new listener to the running export.
     */
    public void setListener(PreviewProActivity.PreviewListener listener) {
        boolean running = this.listener != null;
        this.listener = listener;
        if (source == null) {
            return;
        }
        if (running) {
            source.setCallback(listener);
        } else {
            source.exportVideo(resolution, listener);
        }
    }

    public void cancel() {
        if (source != null) {
            source.cancelExport();
        }
    }

    /**
     * The preview screen is closing: the source drops its listener and export recorder and is
     * told that the preview is gone.
     */
    public void release() {
        if (source != null) {
            source.setCallback(null);
            source.onPreviewClosed();
        }
        source = null;
        listener = null;
    }
}
