package com.prirovik.slideshow.preview.listener;

import com.prirovik.slideshow.api.beans.MyVideo;
import com.prirovik.slideshow.preview.PreviewProActivity;

/**
 * The source of a preview, as PreviewManager drives it: it exports the video at a resolution and
 * reports to the preview screen's listener, can cancel the export, and is told when the preview
 * goes away. It is the ExportListener of its VideoExporter, under its own names.
 */
public interface PreviewListener extends ExportListener {

    void exportVideo(int outputWidth, PreviewProActivity.PreviewListener listener);

    void cancelExport();

    void setCallback(PreviewProActivity.PreviewListener callback);

    void hideControls();

    void onExportFinished(boolean success, MyVideo video);

    void onDetach();

    @Override
    default void onExported(boolean success, MyVideo video) {
        onExportFinished(success, video);
    }

    @Override
    default void onPreviewClosed() {
        onDetach();
    }
}
