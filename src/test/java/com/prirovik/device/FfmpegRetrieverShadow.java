/*
 * Makes Robolectric's MediaMetadataRetriever read real video files through the FFmpeg-based media
 * library. Either setDataSource overload only records a file path. extractMetadata reads MediaInfo
 * for that path again on every call. getFrameAtTime runs a FrameExtractor from the requested time
 * and keeps the first frame it reports. setDataSource must come first: with no path, every
 * metadata key answers null.
 */
package com.prirovik.device;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.zentertain.video.medialib.FrameExtractor;
import com.zentertain.video.medialib.MediaApi;
import com.zentertain.video.medialib.MediaInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.FileDescriptor;

/**
 * MediaMetadataRetriever answered by the media stand-in (FFmpeg): the duration, size and
 * rotation of the file, and the frame at a time. Used with @Config(shadows = ...).
 */
@Implements(MediaMetadataRetriever.class)
public class FfmpegRetrieverShadow extends ShadowMediaMetadataRetriever {
    /**
     * Shared by every query. It stays null until a setDataSource call stores a path.
     */
    private String path;

    @Implementation
    @Override
    protected void setDataSource(String path) {
        this.path = path;
    }

    /** The file that the descriptor is open on (Glide gives the video this way). */
    @Implementation
    @Override
    protected void setDataSource(FileDescriptor fd, long offset, long length) {
        // Stores whatever path Device resolves for the descriptor. The offset and length are not
        // used, so the whole file is read.
        path = Device.path(fd);
    }

    @Implementation
    @Override
    protected String extractMetadata(int key) {
        // There is no cache, so each key costs one MediaInfo read. A null path or null info gives
        // null for every key.
        MediaInfo info = path == null ? null : new MediaApi().getMediaInfo(path);
        if (info == null) {
            return null;
        }
        switch (key) {
            case MediaMetadataRetriever.METADATA_KEY_DURATION:
                // The duration is taken as seconds and reported in milliseconds, as the key
                // expects. For example, 4.0 becomes "4000" and 1.2345 rounds to "1235".
                return String.valueOf(Math.round(info.getMediaDuration() * 1000));
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
                return String.valueOf(info.getWidth());
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
                return String.valueOf(info.getHeight());
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION:
                return String.valueOf(info.getRotate());
            default:
                // Any other key is unsupported and answers null.
                return null;
        }
    }

    @Implementation
    @Override
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        // A one-element array, so the anonymous callback can hand its result back to this method.
        final Bitmap[] first = new Bitmap[1];
        // Extraction starts at timeUs in seconds (2_500_000 becomes 2.5). The option argument is
        // ignored, and extraction errors are dropped.
        new FrameExtractor(path).setCallback(new FrameExtractor.OnFrameExtractingCallback() {
            @Override
            public void onFrameExtracting(long index, Bitmap frame, long time, long duration, int rotation, long pts) {
                if (first[0] == null) {
                    // Only the first reported frame is kept, copied into a new ARGB_8888 bitmap.
                    // Later frames are ignored.
                    first[0] = frame.copy(Bitmap.Config.ARGB_8888, false);
                }
            }

            @Override
            public void onFrameExtractingError(Exception exception) {
            }

            @Override
            public void onFrameExtractingCompleted() {
            }
        }).extract(timeUs / 1e6, 0.1, 0);
        // This is null if no frame was reported before extract returned.
        return first[0];
    }
}
