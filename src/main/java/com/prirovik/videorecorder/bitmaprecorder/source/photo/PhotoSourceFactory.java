/*
 * A photo source factory bound to the application context that turns away photos without a file. A
 * null photo or an empty path gives null instead of a source, so the uncached render source is
 * only built for photos that have a path.
 */
package com.prirovik.videorecorder.bitmaprecorder.source.photo;

import android.text.TextUtils;

import com.prirovik.videorecorder.bitmaprecorder.BitmapFrame;
import com.prirovik.videorecorder.bitmaprecorder.source.BitmapSourceFactory;
import com.prirovik.zenutilis.BaseApplication;
import com.prirovik.zenutilis.Photo;

public class PhotoSourceFactory extends BitmapSourceFactory {

    public PhotoSourceFactory(int capacity) {
        super(BaseApplication.context, capacity);
    }

    public BitmapFrame createSourceIfValid(Photo photo) {
        if (photo == null || TextUtils.isEmpty(photo.getPath(true))) {
            return null;
        }
        return createSource(photo);
    }
}
