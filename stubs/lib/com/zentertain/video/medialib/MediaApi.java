package com.zentertain.video.medialib;

import android.graphics.Bitmap;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Stand-in for MediaApi of the media library com.zentertain.video.medialib (served by no
 * registry): probes media files and makes video thumbnails, through FFmpeg (org.bytedeco).
 */
public class MediaApi {

    /** what the file holds; null when it can't be read as media */
    public MediaInfo getMediaInfo(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try {
            return FFmpegMedia.probe(path);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the video's first picture to outImagePath (JPEG, PNG for a .png path). Returns
     * whether it was written.
     */
    public boolean getVideoThumb(String videoPath, String outImagePath) {
        FFmpegFrameGrabber grabber = null;
        try {
            grabber = FFmpegMedia.open(videoPath);
            Frame frame = grabber.grabImage();
            if (frame == null) {
                return false;
            }
            Bitmap bitmap = FFmpegMedia.toBitmap(frame, null, null);
            File out = new File(outImagePath);
            if (out.getParentFile() != null) {
                out.getParentFile().mkdirs();
            }
            Bitmap.CompressFormat format = outImagePath.toLowerCase().endsWith(".png")
                    ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            try (OutputStream stream = new FileOutputStream(out)) {
                return bitmap.compress(format, 90, stream);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            FFmpegMedia.close(grabber);
        }
    }
}
