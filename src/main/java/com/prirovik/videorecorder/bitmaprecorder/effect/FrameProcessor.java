/*
 * Decodes the frames of a list of video segments, fits, rotates and mirrors each one, writes them
 * as JPEG files into a directory, and reports progress, completion or failure on the main thread.
 * prepare starts one frame thread and threadCount save threads around a bounded deque. The frame
 * thread sums the segment lengths, then runs an extractor per segment whose callback builds a
 * FrameItem and blocks on the deque while it is full. Save threads take items, write the file and
 * return the item to a recycle pool whose bitmaps later frames draw into. inFlight, the volatile
 * cancelled flag and the volatile error are shared by all threads, and the frame thread waits for
 * inFlight to reach zero before notifying.
 */
package com.prirovik.videorecorder.bitmaprecorder.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.prirovik.videorecorder.bitmaprecorder.frame.model.ExtractedFrame;
import com.prirovik.zenutilis.SLogger;
import com.zentertain.video.medialib.FrameExtractor;
import com.zentertain.video.medialib.MediaApi;
import com.zentertain.video.medialib.MediaInfo;
import com.zentertain.video.medialib.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicInteger;

public class FrameProcessor {
  /**
   * startTime and duration are in seconds; when summing the total, a duration of zero or less is
   * taken as the file's length minus startTime.
   */
  public static class VideoSegment {
    public final String path;
    public final double startTime;
    public final double duration;

    public VideoSegment(String path, double startTime, double duration) {
      this.path = path;
      this.startTime = startTime;
      this.duration = duration;
    }
  }

  private List<VideoSegment> segments = new ArrayList<>();
  /**
   * Sum of all segment lengths in microseconds; the denominator of progress and the duration
   * handed to onComplete.
   */
  private long totalDuration;
  private ProcessListener listener;
  private Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * One entry per queued frame, in extraction order, appended only on the frame thread.
   */
  private List<ExtractedFrame> frames = new ArrayList<>();
  /**
   * Capacity threadCount + 1, so the extractor callback blocks once the savers fall behind and the
   * number of live bitmaps stays bounded.
   */
  private LinkedBlockingDeque<FrameItem> pendingQueue;
  private final AtomicInteger inFlight = new AtomicInteger();
  /**
   * Items whose bitmap is already on disk, ready to be drawn into again; save threads add and the
   * frame thread removes, so every access synchronizes on this list.
   */
  private final LinkedList<FrameItem> recycledItems = new LinkedList<>();
  private int queueCapacity;
  private Thread frameThread;
  private List<Thread> saveThreads = new ArrayList<>();
  private Canvas canvas = new Canvas();
  private Paint paint = new Paint();
  private Matrix matrix;
  private volatile boolean cancelled;
  private volatile Exception error;
  /**
   * Last reported fraction; it only advances by steps larger than 0.01.
   */
  private double lastProgress;
  private int width, height;
  /**
   * End time (timeUs + duration) of the latest frame in the current segment; after each segment it
   * is added to timeOffset.
   */
  private long processedTime;
  /**
   * Shift added to every timestamp so that frames of later segments continue after earlier ones
   * instead of restarting at zero.
   */
  private long timeOffset;

  public FrameProcessor() {
    paint.setAntiAlias(true);
    paint.setFilterBitmap(true);
    matrix = new Matrix();
  }

  public void setListener(ProcessListener listener) {
    this.listener = listener;
  }

  /**
   * Does nothing when no run is active; the flag is set before the interrupts so the woken threads
   * see it on their loop check and exit.
   */
  public void cancel() {
    if (frameThread != null) {
      cancelled = true;
      frameThread.interrupt();
      for (Thread thread : saveThreads) {
        thread.interrupt();
      }
      frameThread = null;
      saveThreads.clear();
    }
  }

  public void prepare(List<VideoSegment> videoSegments, final String frameDir, final int targetSize,
      int threadCount, final float rotateDegree, final float scaleX) {
    // With threadCount 2 the deque holds at most 3 waiting frames, and the recycle pool keeps at
    // most 3 items.
    int queueCapacity = threadCount + 1;
    pendingQueue = new LinkedBlockingDeque<>(queueCapacity);
    this.queueCapacity = queueCapacity;
    // A previous run ends cancelled, and may have failed; this run starts clear of both.
    cancelled = false;
    error = null;

    segments.addAll(videoSegments);

    frameThread = new Thread(new Runnable() {

      @Override
      public void run() {
        long start = SystemClock.elapsedRealtime();
        // total duration of all segments in microseconds
        for (VideoSegment segment : segments) {
          // A segment with duration 2.5 adds 2,500,000; one without a duration in a 10 s file
          // starting at 3 s adds 7,000,000.
          if (segment.duration > 0) {
            totalDuration += segment.duration * 1000000d;
          } else {
            MediaInfo mediaInfo = new MediaApi().getMediaInfo(segment.path);
            if (mediaInfo == null) {
              // Returning here leaves the save threads running until the main-thread side of
              // notifyError calls cancel.
              notifyError(new RuntimeException("Video file error."));
              return;
            }
            double duration = 1000000d * mediaInfo.getVideoDuration();
            if (segment.startTime > 0) {
              duration -= 1000000d * segment.startTime;
            }
            totalDuration += duration;
          }
        }

        for (VideoSegment segment : segments) {
          if (cancelled) {
            return;
          }
          MediaInfo mediaInfo = new MediaApi().getMediaInfo(segment.path);
          if (mediaInfo == null) {
            notifyError(new RuntimeException("Video file error."));
            return;
          }
          int fps = mediaInfo.getFps();
          // Above 30 fps the value is round(30 / (fps - 30)) and goes to extract: 60 fps gives 1,
          // 45 fps gives 2, 50 fps gives 1.5 + 0.5 = 2; at 30 fps or below it is 0.
          int minInterval;
          if (fps > 30) {
            int targetFps = 30;
            minInterval = fps - targetFps;
            minInterval = (int) (30f / minInterval + 0.5d);
          } else {
            minInterval = 0;
          }
          FrameExtractor frameExtractor = new FrameExtractor(segment.path);
          frameExtractor.setCallback(
              new FrameExtractor.OnFrameExtractingCallback() {

                @Override
                public void onFrameExtracting(long position, Bitmap bitmap, long timeUs, long duration,
                    int rotationInDegrees, long index) {
                  // After a cancel or a recorded error, further frames are dropped, so nothing
                  // more is queued.
                  if (cancelled || error != null) {
                    return;
                  }

                  // A recycled item supplies its old bitmap as the drawing target, saving an
                  // allocation per frame.
                  FrameItem frameItem = null;
                  synchronized (recycledItems) {
                    if (recycledItems.size() > 0) {
                      frameItem = recycledItems.remove(0);
                    }
                  }

                  Bitmap targetBitmap = null;
                  if (frameItem != null) {
                    targetBitmap = frameItem.bitmap;
                  }

                  // The result is compared by identity below, because it can be the extractor's
                  // own bitmap.
                  Bitmap adjustedBitmap = MediaUtils.adjustImage(bitmap, rotationInDegrees, targetSize,
                      targetSize, true, paint, canvas,
                      matrix, targetBitmap);

                  // The extra rotation and the mirror use a local matrix that shadows the field;
                  // the flip is applied before the rotation, and 450 degrees passes the % 360 test
                  // the same as 90.
                  if (adjustedBitmap != null && (rotateDegree % 360 != 0 || scaleX < 0)) {
                    Matrix matrix = new Matrix();
                    if (scaleX < 0) {
                      matrix.postScale(-1, 1);
                    }
                    if (rotateDegree % 360 != 0) {
                      matrix.postRotate(rotateDegree);
                    }
                    adjustedBitmap = Bitmap.createBitmap(adjustedBitmap, 0, 0, adjustedBitmap.getWidth(),
                        adjustedBitmap.getHeight(), matrix, false);
                  }
                  // the source bitmap is owned by the extractor, so it must be copied
                  if (adjustedBitmap == bitmap) {
                    // With no recycled bitmap a mutable ARGB_8888 copy is made; otherwise the
                    // recycled bitmap is overwritten by drawing the frame at its origin.
                    if (targetBitmap == null) {
                      targetBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    } else {
                      canvas.setBitmap(targetBitmap);
                      canvas.drawBitmap(adjustedBitmap, 0, 0, paint);
                      canvas.setBitmap(null);
                    }
                  } else {
                    targetBitmap = adjustedBitmap;
                  }
                  bitmap = targetBitmap;

                  // The name carries the shifted timestamp and the frame duration: timeUs 40000,
                  // offset 5,000,000 and duration 33333 give "5040000.33333.jpg".
                  File file = new File(frameDir, (timeUs + timeOffset) + "." + duration + ".jpg");
                  String filePath = file.getAbsolutePath();
                  if (frameItem == null) {
                    frameItem = new FrameItem(bitmap, filePath);
                  } else {
                    frameItem.bitmap = bitmap;
                    frameItem.path = filePath;
                  }
                  // Only the first frame's size is kept and reported in onComplete.
                  if (FrameProcessor.this.width == 0) {
                    FrameProcessor.this.width = bitmap.getWidth();
                    FrameProcessor.this.height = bitmap.getHeight();
                  }
                  try {
                    ExtractedFrame frame = new ExtractedFrame(filePath, timeUs + timeOffset, (int) duration);
                    frames.add(frame);
                    // Counted before the put, so the wait loop below cannot see zero while an item
                    // is still on its way into the deque.
                    inFlight.incrementAndGet();
                    pendingQueue.putLast(frameItem);
                  } catch (InterruptedException e) {
                    e.printStackTrace();
                  }
                  // Stays segment-local; timeOffset supplies the shift.
                  processedTime = timeUs + duration;
                  notifyProgress();
                }

                @Override
                public void onFrameExtractingError(Exception e) {
                  // Read after extract returns to stop the segment loop, and reported through
                  // notifyError at the end.
                  error = e;
                }

                @Override
                public void onFrameExtractingCompleted() {

                }
              });
          frameExtractor.extract(segment.startTime, segment.duration, minInterval);
          // Otherwise processedTime shifts the next segment: if the first one ended at 4,000,000,
          // a frame at 0 in the second is named and timed 4,000,000.
          if (error != null) {
            break;
          }
          timeOffset += processedTime;
        }
        // wait until the save threads have written all pending frames
        while (!cancelled && inFlight.get() > 0) {
          try {
            Thread.sleep(1);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        SLogger.infoFormatted("VideoFrameProcessorHelper prepareVideo %d",
            SystemClock.elapsedRealtime() - start);
        // The error may come from the extractor or from a save thread.
        if (error != null) {
          notifyError(error);
        } else {
          notifySuccess();
        }
      }
    }, "frame-thread");
    frameThread.start();
    for (int i = 0; i < threadCount; i++) {
      Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
          while (!cancelled) {
            try {
              // Blocks until a frame arrives; an interrupt from cancel ends the wait, and the loop
              // then re-checks cancelled.
              FrameItem frameItem = pendingQueue.takeFirst();
              MediaUtils.saveBitmap(frameItem.bitmap, frameItem.path, Bitmap.CompressFormat.JPEG, 90);
              synchronized (recycledItems) {
                // The pool stops growing at queueCapacity; items beyond that are dropped.
                if (recycledItems.size() < queueCapacity) {
                  recycledItems.add(frameItem);
                }
              }
              // Decremented only after the file is written and the item returned, so the frame
              // thread's wait ends only when every file exists.
              inFlight.decrementAndGet();
            } catch (InterruptedException e) {
              e.printStackTrace();
            } catch (Exception e) {
              e.printStackTrace();
              // A failed save makes the callback drop later frames and the frame thread finish
              // with onError; this thread keeps taking items.
              error = e;
              inFlight.decrementAndGet();
            }
          }
        }
      }, "save-thread" + i);
      saveThreads.add(thread);
      thread.start();
    }
  }

  /**
   * Mutable so that a recycled item can be refilled with a new bitmap and path.
   */
  static class FrameItem {
    Bitmap bitmap;
    String path;

    FrameItem(Bitmap bitmap, String path) {
      this.bitmap = bitmap;
      this.path = path;
    }
  }

  /**
   * All callbacks run on the main looper; onComplete gets the first frame's size, the total in
   * microseconds and the frame list.
   */
  public interface ProcessListener {
    void onProgress(double progress);

    void onComplete(int width, int height, long duration, List<ExtractedFrame> path);

    void onError(Exception exception);
  }

  /**
   * cancelled is checked again on the main thread because a cancel may land after posting; the
   * cancel() inside stops the threads and sets the flag, so later notifications are dropped.
   */
  private void notifyError(final Exception exception) {
    if (cancelled) {
      return;
    }
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        if (cancelled) {
          return;
        }
        cancel();
        if (listener == null) {
          return;
        }
        listener.onError(exception);
      }
    });
  }

  private void notifySuccess() {
    if (cancelled) {
      return;
    }
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        if (cancelled) {
          return;
        }
        cancel();
        if (listener == null) {
          return;
        }
        listener.onComplete(width, height, totalDuration, frames);
      }
    });
  }

  private void notifyProgress() {
    if (cancelled) {
      return;
    }
    // 2,500,000 of a 10,000,000 total gives 0.25; the posted runnable reads lastProgress when it
    // runs, so it may report a newer value.
    double progress = (processedTime + timeOffset) / (double) totalDuration;
    if (progress - lastProgress > 0.01) {
      lastProgress = progress;
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          if (!cancelled && listener != null) {
            listener.onProgress(lastProgress);
          }
        }
      });
    }
  }
}
