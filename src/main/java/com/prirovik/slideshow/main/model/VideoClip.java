package com.prirovik.slideshow.main.model;

import com.prirovik.slideshow.extractor.FrameExtractor2;

/**
 * A sound track laid under the slideshow: its file, the part of it that is used (start and end in
 * ms of the whole track), fades and volume (0..100). The waveform (sound file) and the cutter
 * (extractor) are kept on the clip once made.
 */
public class VideoClip {
    private String path;
    private String title;
    private int duration;
    private int start;
    private int end;
    private boolean fadeIn;
    private boolean fadeOut;
    private int volume = 100;
    private com.prirovik.slideshow.sound.FrameExtractor2 soundFile;
    private FrameExtractor2 extractor;

    public VideoClip(String path, String title, int duration) {
        this.path = path;
        this.title = title;
        this.duration = duration;
        this.start = 0;
        this.end = duration;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    /** Length of the whole track in ms. */
    public int getDuration() {
        return duration;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public boolean isFadeIn() {
        return fadeIn;
    }

    public void setFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }

    public boolean isFadeOut() {
        return fadeOut;
    }

    public void setFadeOut(boolean fadeOut) {
        this.fadeOut = fadeOut;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    /**
     * True when the track is not used as it is: cut, faded or set to another volume.
     */
    public boolean isTrimmed() {
        return start != 0 || end != duration || fadeIn || fadeOut || volume != 100;
    }

    public com.prirovik.slideshow.sound.FrameExtractor2 getSoundFile() {
        return soundFile;
    }

    public void setSoundFile(com.prirovik.slideshow.sound.FrameExtractor2 soundFile) {
        this.soundFile = soundFile;
        if (soundFile != null && duration <= 0) {
            // A track whose length was unknown takes the decoded length.
            duration = soundFile.getDuration();
            if (end <= 0) {
                end = duration;
            }
        }
    }

    public FrameExtractor2 getExtractor() {
        return extractor;
    }

    /**
     * The extractor cuts this clip, so it takes the clip's fades and volume from it.
     */
    public void setExtractor(FrameExtractor2 extractor) {
        this.extractor = extractor;
        if (extractor != null) {
            extractor.setClip(this);
        }
    }

    /** The extractor's frame that holds the given time in ms. */
    public int timeToFrame(int timeMs) {
        return FrameExtractor2.timeToFrame(timeMs);
    }
}
