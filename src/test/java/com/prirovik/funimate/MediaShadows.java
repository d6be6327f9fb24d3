package com.prirovik.funimate;

import com.zentertain.video.medialib.MediaApi;
import com.zentertain.video.medialib.MediaInfo;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Lets Robolectric's MediaPlayer play any file the media stand-in can read: the duration comes
 * from MediaApi (FFmpeg). Frames for MediaMetadataRetriever come from FfmpegRetrieverShadow.
 */
public final class MediaShadows {
    private MediaShadows() {
    }

    public static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String path = ReflectionHelpers.getField(source, "dataSource");
            MediaInfo info = new MediaApi().getMediaInfo(path);
            if (info == null) {
                return null;
            }
            return new ShadowMediaPlayer.MediaInfo((int) Math.round(info.getMediaDuration() * 1000), 0);
        });
    }

}
