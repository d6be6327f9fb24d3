package com.prirovik.videorecorder.gl;

import android.graphics.Bitmap;

/**
 * A {@link RecorderListener} that is also handed a copy of the first recorded frame at the end.
 */
public interface GlBitmapListener extends RecorderListener {

    /** bitmap is null when no frame was recorded */
    void onFinishedWithBitmap(boolean success, Bitmap bitmap);
}
