/*
 * Draws a bitmap obtained from the subclass's frameAt into the bounds rectangle, rotated about
 * that rectangle's centre. An image smaller than the box on both sides by more than a pixel is
 * scaled up keeping its aspect ratio and centred; any other image is drawn at its own size,
 * centred, overflowing the box when larger. bounds must be set before draw runs.
 */
package com.prirovik.videorecorder.bitmaprecorder.render.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public abstract class FittedLayer extends RenderLayer {
  /**
   * Degrees, applied about the centre of bounds.
   */
  float rotation;
  Rect bounds;
  Paint paint = new Paint();
  RectF rectF;

  public FittedLayer() {
    paint.setAntiAlias(true);
    paint.setFilterBitmap(true);
    rectF = new RectF();
  }

  public FittedLayer setBounds(Rect bounds) {
    this.bounds = bounds;
    return this;
  }

  @Override
  protected void draw(Canvas canvas, int time, int currentFrame, int durationInFrame) {
    Bitmap bitmap = frameAt(time, currentFrame, durationInFrame);
    if (bitmap == null) return;
    int save = canvas.save();
    canvas.translate(bounds.left, bounds.top);
    //draw fitted bitmap
    int targetWidth = bounds.width(), targetHeight = bounds.height();
    // Pivot is in local coordinates after the translate, so it is the centre of bounds.
    canvas.rotate(rotation, targetWidth / 2, targetHeight / 2);
    int imageWidth = bitmap.getWidth(), imageHeight = bitmap.getHeight();
    // Example: a 100x50 image in a 400x400 box gives ratio 4 and ratioH 8, so it is drawn 400 wide
    // and 200 tall from top 100 to bottom 300.
    if (imageWidth < targetWidth - 1 && imageHeight < targetHeight - 1) {
      float drawLeft = 0, drawTop = 0, drawRight, drawBottom;
      float ratio = (float) targetWidth / imageWidth;
      float ratioH = (float) targetHeight / imageHeight;
      if (ratio < ratioH) {
        drawRight = targetWidth;
        float imageDrawHeight = imageHeight * ratio;
        drawTop = (targetHeight - imageDrawHeight) / 2;
        drawBottom = drawTop + imageDrawHeight;
      } else {
        drawBottom = targetHeight;
        float imageDrawWidth = imageWidth * ratioH;
        drawLeft = (targetWidth - imageDrawWidth) / 2;
        drawRight = drawLeft + imageDrawWidth;
      }
      rectF.set(drawLeft, drawTop, drawRight, drawBottom);
      canvas.drawBitmap(bitmap, null, rectF, paint);
    } else {
      canvas.drawBitmap(bitmap, (targetWidth - imageWidth) / 2f, (targetHeight - imageHeight) / 2f,
          paint);
    }
    // Undoes both the translate and the rotate for the next layer.
    canvas.restoreToCount(save);
  }

  /**
   * Returning null skips drawing for this time.
   */
  protected abstract Bitmap frameAt(int time, int currentFrame, int durationInFrame);
}
