/*
 * Holds process-wide state for a video trim strip. From a media file's duration, size and
 * rotation, it derives the thumbnail width, how many thumbnails fill the screen, how many
 * milliseconds each covers and the strip width. It then requests frame pages in the background and
 * collects the results. loadMedia must run before the getters mean anything: it computes the
 * metrics in a fixed order and starts page 0, and each full page triggers the next. A load
 * generation counter drops results from an earlier load or scale.
 */
package com.prirovik.funimate;

import android.content.res.Resources;
import android.text.TextUtils;

import com.quatatro.common.DensityUtil;
import com.prirovik.funimate.trim.MediaParserTask;
import com.prirovik.slideshow.R;
import com.prirovik.slideshow.SlideShowApplication;
import com.zentertain.video.medialib.MediaApi;
import com.zentertain.video.medialib.MediaInfo;

import java.util.ArrayList;
import java.util.List;

public class TrimManager {
    /**
     * Declared volatile so the double-checked locking in getInstance never hands out a partly
     * constructed object.
     */
    private static volatile TrimManager mInstance;
    private DataListener mListener;

    // 原始帧
    private List<String> mFrames = new ArrayList<>();

    // 输入媒体数据
    private String mPath;
    private float mScale = 1;

    // 输出数据：  剪切后的视频、每帧的分辨率、此次解析共多少帧图片、此次解析每一帧代表多少毫秒、此次解析了0-多少时间
    private int mTotalWidth;
    private int mColumnCount;
    private int mSliceCount; // 根据倍速重新算一个总数
    private int mStepInterval;
    private int mParsedPageIndex, mScaledThumbnailWidth, mOverFlowDuration, mClipDuration;
    /**
     * Incremented on each loadMedia; a parse callback compares the value it captured against this
     * one.
     */
    private int mLoadGeneration;

    private TrimManager() {
    }

    public static TrimManager getInstance() {
        if (mInstance == null) {
            synchronized (TrimManager.class) {
                if (mInstance == null)
                    mInstance = new TrimManager();
            }
        }
        return mInstance;
    }

    /*
    * 基础方法
    * */
    public void loadMedia(String path) {
        if(mFrames != null) {
            mFrames.clear();
        }
        // Bumped before the empty-path check, so even a load that returns early invalidates
        // batches still running from the previous one.
        mLoadGeneration++;

        if (TextUtils.isEmpty(path))
            return;
        mPath = path;

        MediaApi mediaApi = new MediaApi();
        MediaInfo mediaInfo = mediaApi.getMediaInfo(mPath);
        // If no media info can be read, the frame list stays cleared, but the metrics from the
        // previous load are kept.
        if (mediaInfo == null) {
            return;
        }

        // Order matters: column count and step both divide by the thumbnail width, and slice count
        // divides by the step.
        mClipDuration = computeClipDuration(mediaInfo);
        mScaledThumbnailWidth = computeThumbWidth(mediaInfo);
        mColumnCount = computeColumnCount(mediaInfo);
        mStepInterval = computeStepMs(mediaInfo);
        mParsedPageIndex = 0;
        mSliceCount = computeSliceCount(mediaInfo);
        mTotalWidth = computeTotalWidth(mediaInfo);
        parseBatch(mParsedPageIndex);
    }

    private int computeClipDuration(MediaInfo mediaInfo) {
        // The duration is turned into milliseconds and capped at 30 s times the scale: a 45.5 s
        // file gives 45500 ms at scale 2 and 30000 at scale 1.
        int duration = (int) (mediaInfo.getMediaDuration() * 1000);
        return duration > MAX_DURATION * mScale ? (int) (MAX_DURATION * mScale) : duration;
    }

    private void parseBatch(int pageIndex) {
        try {

            if (mColumnCount == 0)
                return;

            // Captured now so that a callback arriving after a newer loadMedia or setScale is
            // ignored instead of mixing frames from two loads.
            final int generation = mLoadGeneration;
            MediaParserTask task = new MediaParserTask(mPath, mStepInterval, mColumnCount
                    , mScale, ((list, speed) -> {
                        if (generation == mLoadGeneration)
                            onBatchParsed(list, speed);
                    }));
            task.execute(pageIndex);
        } catch (Exception e) {
            // Parsing failures are ignored.
        }
    }

    private void onBatchParsed(List<String> mediaParsed, float speed) {
        if (mediaParsed == null || mediaParsed.isEmpty() || speed != mScale) // 1. 倍速不一样 2. 并发请求，已经不需要此分辨率了,直接抛弃
            return;

        // mFrames is the same list the listener received, so it grows in place across batches.
        mFrames.addAll(mediaParsed);
        if (mListener != null)
            mListener.onDataChanged(mFrames);

        // 在后台静默加载后续
        if (mColumnCount != 0 && mFrames.size() % mColumnCount == 0) {
            // Requests another page only while every batch so far filled whole pages: with 9
            // columns, 9 frames give 9 % 9 == 0 and page 1 is requested, but 14 frames stop the
            // chain.
            mParsedPageIndex++;
            parseBatch(mParsedPageIndex);
        }
    }

    /*
    * For slice request
    * */
    private static final int MAX_DURATION = 30 * 1000;

    private int computeColumnCount(MediaInfo mediaInfo) {
        int edgeMarginsWidth = SlideShowApplication.instance.getResources().getDimensionPixelSize(R.dimen.edge_margin)
                + SlideShowApplication.instance.getResources().getDimensionPixelSize(R.dimen.edge_margin);
        int viewPort = DensityUtil.getScreenWidth() - edgeMarginsWidth;
        // Rounded up, so a 1000 px viewport with 120 px thumbnails gives ceil(8.33) = 9 columns.
        return (int) Math.ceil(viewPort / (float) mScaledThumbnailWidth);
    }

    private int computeSliceCount(MediaInfo mediaInfo) {
        int duration = (int) (mediaInfo.getMediaDuration() * 1000);
        // Unlike the clip duration, this uses the full uncapped length: 45500 ms at 3600 ms per
        // step gives ceil(12.64) = 13 slices.
        return (int) Math.ceil(duration / (float) mStepInterval);
    }

    private int computeTotalWidth(MediaInfo mediaInfo) {
        // Each column adds one pixel to the thumbnail width: 9 columns of 120 px give 9 * 121 =
        // 1089.
        return (mColumnCount * (mScaledThumbnailWidth + 1));
    }

    private int computeThumbWidth(MediaInfo mediaInfo) {

        // 这里计算解码分辨率
        Resources resources = SlideShowApplication.instance.getResources();
        final float viewPort = resources.getDimensionPixelSize(R.dimen.edge_margin);
        float width = mediaInfo.getWidth();
        float height = mediaInfo.getHeight();
        int rotate = mediaInfo.getRotate();
        // A rotation of 90 or 270 degrees swaps width and height, so the ratio matches the
        // displayed orientation.
        if (rotate % 180 != 0) {
            width = mediaInfo.getHeight();
            height = mediaInfo.getWidth();
        }
        float ratio = width / height;
        float targetHeight = DensityUtil.getScreenWidth() - viewPort - viewPort;
        targetHeight = resources.getDimensionPixelSize(R.dimen.photo_trim_height);
        // The thumbnail keeps the frame's aspect ratio at the trim strip height: a 1080 by 1920
        // frame at a 64 px height gives 64 * 0.5625 = 36 px.
        float targetWidth = targetHeight * ratio;
        return (int) targetWidth;
    }

    public int computeScrollOffset() {
        int scrollOffset = 0;
        Resources resources = SlideShowApplication.instance.getResources();
        final int edgeMarginsWidth = resources.getDimensionPixelSize(R.dimen.edge_margin)
                + resources.getDimensionPixelSize(R.dimen.edge_margin);
        int thumbWidth = mScaledThumbnailWidth;
        // When all slices fit in the columns, there is nothing to scroll. Otherwise the offset is
        // the strip plus both margins minus the screen width: 13 * 120 + 80 - 1080 = 560 px.
        if (mSliceCount <= mColumnCount) {
            scrollOffset = 0;
        } else {
            scrollOffset = (mSliceCount * thumbWidth + edgeMarginsWidth) - DensityUtil.getScreenWidth();
        }
        return scrollOffset;
    }

    private int computeStepMs(MediaInfo mediaInfo) {
        int duration = (int) (mediaInfo.getMediaDuration() * 1000);

        mOverFlowDuration = 0;
        // The part of the duration beyond the cap goes into mOverFlowDuration, and the step is
        // computed from the capped value only.
        if (duration >= MAX_DURATION * mScale) {
            mOverFlowDuration = (int) (duration - MAX_DURATION * mScale);
            duration = (int) (MAX_DURATION * mScale);
        }

        Resources resources = SlideShowApplication.instance.getResources();
        final int edgeMarginsWidth = resources.getDimensionPixelSize(R.dimen.edge_margin)
                + resources.getDimensionPixelSize(R.dimen.edge_margin);
        int viewPort = DensityUtil.getScreenWidth() - edgeMarginsWidth;
        // The capped duration spans one viewport: 30000 ms * 120 px / 1000 px = 3600 ms per
        // thumbnail.
        return (int) ((duration * mScaledThumbnailWidth) / (float) viewPort);
    }

    /*
   * setting、结果输出
   * */
    public void setDataListener(DataListener listener) {
        mListener = listener;
        // A listener set after frames have arrived receives the current list at once instead of
        // waiting for the next batch.
        if (mListener != null && mFrames != null)
            mListener.onDataChanged(mFrames);
    }

    public int getTotalWidth() {
        return mTotalWidth;
    }

    public int getColumnCount() {
        return mColumnCount;
    }

    public int getSliceCount() {
        return mSliceCount;
    }

    public int getClipDuration() {
        return mClipDuration;
    }

    /*
    * 播放制御
    * */
    public void setScale(float scale) {
        mScale = scale;
        // Recomputes every metric for the new scale. Batches still running from the earlier load
        // are dropped by the load generation check.
        loadMedia(mPath);
    }

    /*
* 数据源发生变化
* */
    public interface DataListener {
        void onDataChanged(List<String> newData);
    }

    public void reset() {
        // Clears the listener, the scale and the metrics but leaves the frame list and load
        // generation. The zero column count makes parseBatch request nothing until loadMedia runs
        // again.
        mListener = null;
        mScale = 1;
        mColumnCount = 0;
        mStepInterval = 0;
        mPath = null;
        mParsedPageIndex = 0;
        mSliceCount = 0;
        mTotalWidth = 0;
        mScaledThumbnailWidth = 0;
        mOverFlowDuration = 0;
        mClipDuration = 0;
    }
}
