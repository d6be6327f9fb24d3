/*
 * Extracts a batch of evenly spaced video frames on a background thread, saves each one as a PNG
 * in the cache directory and hands the list of file paths to a callback on the main thread.
 * execute takes the batch index, and doInBackground passes it to extractFrames. extractFrames
 * reads the duration, works out which frame slots fall in that batch, and grabs, shrinks and saves
 * each frame through saveBitmap. onPostExecute then routes the paths through deliverResult,
 * together with the position given at construction.
 */
package com.prirovik.funimate.trim;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.quatatro.common.DensityUtil;
import com.prirovik.slideshow.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MediaParserTask extends AsyncTask<Integer, Integer, List<String>> {
    /**
     * Spacing between frames in milliseconds; zero or below makes extractFrames return null.
     */
    private final int interval;
    private final String videoPath;
    private final int batchSize;
    /**
     * Handed back unchanged with the results, so the receiver can tell which request the paths
     * belong to.
     */
    private final float position;
    private final int maxHeight;

    private FrameCallback callback;

    public interface FrameCallback {
        void callback(List<String> thumbnails, float position);
    }

    public MediaParserTask(String path, int interval, int batchSize, float position, FrameCallback callback) {
        this.interval = interval;
        this.videoPath = path;
        this.batchSize = batchSize;
        this.callback = callback;
        // Height limit in pixels, taken from 50 dp at the device density.
        maxHeight = DensityUtil.dpToPx(50.0F);

        this.position = position;
    }

    /**
     * Returns null when the path is empty, the interval is not positive or no batch index is
     * given, and that null still reaches the callback. Otherwise the list holds only the frames
     * that were saved, so it can be shorter than the batch.
     */
    protected List<String> extractFrames(Integer... batchIndexes) {
        if (TextUtils.isEmpty(videoPath)) {
            return null;
        }
        int interval = this.interval;
        if (interval <= 0) {
            return null;
        }
        if (batchIndexes == null || batchIndexes.length == 0) {
            return null;
        }
        // retrieve current batch
        int batchIndex = batchIndexes[0];

        List<String> thumbnails = new ArrayList<>();

        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(videoPath);

        String time = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

        // The frame count rounds up. A 10500 ms video at a 1000 ms interval gives ceil(10.5) = 11
        // slots, so with batchSize 5, batch 2 covers only index 10 because the end is capped at
        // 11. A missing or non-numeric duration makes parseInt throw.
        int frameAmount = (int) Math.ceil(Integer.parseInt(time) / (float) interval);
        int startIndex = batchIndex * batchSize;
        int endIndex = Math.min(frameAmount, (batchIndex + 1) * batchSize);

        for (int index = startIndex; index < endIndex; index++) {
            // The slot time is converted from milliseconds to the microseconds getFrameAtTime
            // expects; OPTION_CLOSEST_SYNC takes the nearest sync frame, so the image can sit
            // slightly off the exact time.
            Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(TimeUnit.MICROSECONDS.convert(interval * index, TimeUnit.MILLISECONDS), MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            // downscale the frame to roughly the thumbnail height
            if (bitmap != null && bitmap.getHeight() / maxHeight > 1) {
                // The ratio uses integer division, so only frames at least twice maxHeight shrink.
                // With maxHeight 150, a 720 px frame gives ratio 4 and becomes 180 px tall, while
                // a 280 px frame gives 1 and is kept as is.
                int ratio = bitmap.getHeight() / maxHeight;
                bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / ratio, bitmap.getHeight() / ratio, false);
            }
            String path = saveBitmap(bitmap);

            if (!TextUtils.isEmpty(path)) {
                thumbnails.add(path);
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        try {
            // A failure while releasing is only logged, so the collected paths are still returned.
            mediaMetadataRetriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return thumbnails;
    }

    /**
     * Runs on the main thread through onPostExecute; the callback gets the path list, or null,
     * along with the position.
     */
    protected void deliverResult(List<String> result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.callback(result, position);
        }
    }

    @Override
    protected List<String> doInBackground(Integer[] batchIndexes) {
        return extractFrames(batchIndexes);
    }

    @Override
    protected void onPostExecute(List<String> result) {
        deliverResult(result);
    }

    private String saveBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) return null;

        String cachePath = FileUtils.getCacheDir();
        // File names come from the current time in milliseconds.
        String fileName = System.currentTimeMillis() + ".png";

        File file = new File(cachePath, fileName);
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
            // The path is returned only after the flush succeeds; any exception leads to null.
            return file.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bos != null) bos.close();
                // Closes the stream and recycles the bitmap whether or not the write succeeded, so
                // a caller must not use the bitmap after this call.
                if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
