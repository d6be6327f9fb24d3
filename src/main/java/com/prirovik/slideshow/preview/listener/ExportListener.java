package com.prirovik.slideshow.preview.listener;

import com.prirovik.slideshow.api.beans.MyVideo;

/**
 * Told by VideoExporter when the music has been put into the video (success, and the video with
 * its new path), and by the preview when it is closed.
 */
public interface ExportListener {

    void onExported(boolean success, MyVideo video);

    void onPreviewClosed();
}
