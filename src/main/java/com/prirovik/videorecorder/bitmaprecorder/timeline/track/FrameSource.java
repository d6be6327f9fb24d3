package com.prirovik.videorecorder.bitmaprecorder.timeline.track;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.prirovik.videorecorder.bitmaprecorder.frame.model.ExtractedFrame;
import com.prirovik.zenutilis.cache.BitmapCache;

import java.util.List;

/**
 * The frames of a clip by time: the frame whose [timestamp, timestamp + duration) holds the time,
 * decoded from its file through the cache.
 */
public class FrameSource {

    private final List<ExtractedFrame> frames;
    private final BitmapCache cache;

    public FrameSource(List<ExtractedFrame> frames, BitmapCache cache) {
        this.frames = frames;
        this.cache = cache;
    }

    /** the frame at time (milliseconds); before the first frame the first, after the last the last */
    public ExtractedFrame frameAt(int time) {
        if (frames == null || frames.isEmpty()) {
            return null;
        }
        long us = time * 1000L;
        int low = 0, high = frames.size() - 1;
        while (low < high) {
            int mid = (low + high + 1) >>> 1;
            if (frames.get(mid).getTimestamp() <= us) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }
        return frames.get(low);
    }

    /** the decoded frame at time (milliseconds), or null */
    public Bitmap bitmapAt(int time) {
        ExtractedFrame frame = frameAt(time);
        if (frame == null) {
            return null;
        }
        String path = frame.getPath();
        Bitmap bitmap = cache != null ? cache.get(path) : null;
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null && cache != null) {
                cache.put(path, bitmap);
            }
        }
        return bitmap;
    }
}
