/*
 * Supplies the frame of a video file that covers a requested time in milliseconds, pulling decoded
 * frames from a FrameExtractorThread started lazily at the size of bounds. It keeps the frame
 * whose span matched last and hands each consumed bitmap back to the decoder through addBitmap. A
 * request earlier than the previous one throws the decoder away, so decoding starts again from the
 * beginning.
 */
package com.prirovik.videorecorder.bitmaprecorder.render.layer;

import android.graphics.Bitmap;

import com.prirovik.videorecorder.bitmaprecorder.effect.FrameExtractorThread;

public class VideoLayer extends FittedLayer {
  String path;
  FrameExtractorThread decoder;
  /**
   * The frame last matched, or a frame ahead of the requested time kept for a later call.
   */
  FrameExtractorThread.Frame currentFrame;
  int lastTime;

  public void release() {
    if (decoder != null) {
      decoder.stopExtracting();
      decoder = null;
    }
  }

  @Override protected Bitmap frameAt(int time, int currentFrame, int durationInFrame) {
    // seeking backwards restarts decoding
    if (time < lastTime) {
      resetFrame();
    }
    lastTime = time;
    if (decoder == null) {
      decoder =
          new FrameExtractorThread(path, bounds.width(), bounds.height(), 4, true, true, 0);
      decoder.start();
    }
    long timeInUs = time * 1000;
    // A decoder failure is rethrown on the rendering thread.
    if (this.decoder.getError() != null) {
      throw new RuntimeException(decoder.getError());
    }
    if (this.currentFrame != null) {
      // A frame at 1,000,000 lasting 40,000 covers requests from 1,000,000 up to but not including
      // 1,040,000.
      if (this.currentFrame.timestamp <= timeInUs
          && this.currentFrame.timestamp + this.currentFrame.duration > timeInUs) {
        return this.currentFrame.bitmap;
      }
      // Still ahead of the requested time: nothing is drawn yet and the frame is kept.
      if (this.currentFrame.timestamp > timeInUs) {
        return null;
      }
      this.decoder.addBitmap(this.currentFrame.bitmap);
      this.currentFrame = null;
    }
    try {
      while (true) {
        FrameExtractorThread.Frame frame =
            this.decoder.getFrameQueue().takeFirst();
        // A frame without a bitmap ends the search and null is returned.
        if (frame.bitmap == null) {
          break;
        }
        // Frames that end before the requested time are skipped and their bitmaps handed back.
        if (frame.timestamp < timeInUs && frame.timestamp + frame.duration < timeInUs) {
          decoder.addBitmap(frame.bitmap);
          continue;
        }
        this.currentFrame = frame;
        // A frame beyond the requested time is kept for later calls and null is returned now.
        if (frame.timestamp > timeInUs) {
          break;
        }
        return frame.bitmap;
      }
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Drops the current frame without handing it back; the next frameAt creates a new decoder from
   * the start.
   */
  private void resetFrame() {
    currentFrame = null;
    if (decoder != null) {
      decoder.stopExtracting();
      decoder = null;
    }
  }
}
