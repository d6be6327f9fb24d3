package com.prirovik.device;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNativeBitmapFactory;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * BitmapFactory of the native graphics runtime, but a file descriptor is decoded through the stream decoder from the
 * file it is open on: the runtime's descriptor methods use the JNIEnv of another thread and kill the process when
 * called off the main thread, as Glide does when it tries a video as a picture. Used with @Config(shadows = ...) in
 * NATIVE graphics.
 */
@Implements(value = BitmapFactory.class, minSdk = 26, isInAndroidSdk = false, callNativeMethodsByDefault = true)
public class FileDescriptorBitmapShadow extends ShadowNativeBitmapFactory {
    @Implementation
    protected static Bitmap decodeFileDescriptor(FileDescriptor fd, Rect outPadding, BitmapFactory.Options opts) {
        try (InputStream in = new FileInputStream(Device.path(fd))) {
            return BitmapFactory.decodeStream(in, outPadding, opts);
        } catch (IOException e) {
            return null;
        }
    }
}
