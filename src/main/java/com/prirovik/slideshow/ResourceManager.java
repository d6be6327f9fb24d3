package com.prirovik.slideshow;

import java.io.File;

/**
 * Where the save screen finds a video's thumbnail and the video work folder.
 */
public class ResourceManager {

    public static String getThumbnailPath(String videoPath) {
        return FileUtils.getThumbnailPath(videoPath);
    }

    public static File getVideoDir() {
        return FileUtils.getVideoDir();
    }
}
