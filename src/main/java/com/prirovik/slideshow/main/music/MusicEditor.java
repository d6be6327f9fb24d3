package com.prirovik.slideshow.main.music;

import android.content.Context;

import com.prirovik.music.beans.Music;
import com.prirovik.slideshow.FileUtils;
import com.prirovik.slideshow.R;
import com.prirovik.slideshow.extractor.FrameExtractor2;
import com.prirovik.slideshow.main.model.VideoClip;
import com.prirovik.slideshow.photo.video.storage.VideoTempFiles;

import java.io.File;

/**
 * The music of the slideshow being edited: a picked track, or the app's own track that a new
 * slideshow starts with.
 */
public class MusicEditor extends VideoClip {
    /** The track a new slideshow starts with, shipped in the assets. */
    static final String DEFAULT_ASSET = "music/default.m4a";

    public MusicEditor(Music music) {
        this(FileUtils.getMusicCachePath(music), music.getName(), (int) music.getDuration());
    }

    private MusicEditor(String path, String title, int duration) {
        super(path, title, duration > 0 ? duration : FrameExtractor2.probeDuration(path));
    }

    /**
     * The default track, copied out of the assets on first use so that it can be played and cut
     * like a picked one.
     */
    public static MusicEditor createDefault(Context context) {
        File target = new File(context.getFilesDir(), DEFAULT_ASSET);
        if (!target.getParentFile().exists()) {
            target.getParentFile().mkdirs();
        }
        VideoTempFiles.copyAsset(DEFAULT_ASSET, target, context.getAssets());
        return new MusicEditor(target.getAbsolutePath(), context.getString(R.string.slideshow_music_default), 0);
    }
}
