/*
 * Adapts a Photo to BitmapFrame by building a new PhotoBitmapRenderer on every load, so nothing is
 * kept between calls.
 */
package com.prirovik.videorecorder.bitmaprecorder.source.photo;

import android.graphics.Bitmap;

import com.prirovik.videorecorder.bitmaprecorder.BitmapFrame;
import com.prirovik.videorecorder.bitmaprecorder.source.PhotoBitmapRenderer;
import com.prirovik.zenutilis.Photo;

public class PhotoRenderSource implements BitmapFrame {
    private Photo photo;

    public PhotoRenderSource(Photo photo) {
        this.photo = photo;
    }

    @Override
    public Bitmap loadBitmap(int width, int height) {
        PhotoBitmapRenderer bitmapLoader = new PhotoBitmapRenderer(photo);
        // A null photo throws here, before the renderer's own null check is reached.
        return bitmapLoader.loadBitmap(photo.getPath(true), width, height);
    }
}
