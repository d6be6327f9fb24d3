/*
 * Draws the text of a TextStyle as a sticker. The paint is set from the style, then the text is
 * measured. A short single line is boxed by its width and the font's line height; text that is too
 * wide or contains a newline is wrapped by a StaticLayout to a width derived from the canvas. The
 * measured box becomes the sticker's width and height; the constructor centres it on the canvas,
 * and setStyle resizes it while keeping its relative position. drawText serves both the on-screen
 * draw and the canvas-sized render kept in BitmapCache under a key made of the text and the four
 * corners.
 */
package com.quatatro.common.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.quatatro.common.R;
import com.prirovik.zenutilis.cache.BitmapCache;

/**
 * <p>Sticker drawn by text.</p>
 */

public class TextSticker extends StickerItem {

    /**
     * One paint object is reused, and applyPaint rewrites it on every style change.
     */
    private final TextPaint paint;

    private TextStyle style;
    private String text;
    /**
     * Non-null only while the text is wrapped; drawText chooses its branch on it.
     */
    private StaticLayout layout;

    public TextSticker(Context context, TextStyle style) {
        super(context);
        this.style = style;
        text = style.getText();
        paint = new TextPaint();
        // The paint must be set first because measuring reads its size and typeface.
        applyPaint();
        Rect textBounds = measureTextBounds();
        // Empty text gives no bounds, so the size keeps its previous value and no centring
        // happens.
        if (textBounds != null) {
            int canvasWidth = StickerManager.getInstance().getWidth();
            int canvasHeight = StickerManager.getInstance().getHeight();
            width = textBounds.width();
            height = textBounds.height();
            translate((canvasWidth - width) >> 1, (canvasHeight - height) >> 1);
        }
    }

    private void applyPaint() {
        paint.setStyle(Paint.Style.FILL);
        // The text size comes from a fixed resource, not from the style.
        int textSize = context.getResources().getDimensionPixelSize(R.dimen.font_medium);
        paint.setTextSize(textSize);
        paint.setColor(style.getColor());
        // With centre alignment the x passed to drawText marks the middle of the text, which is
        // why drawText uses width / 2.
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(FontLoader.loadTypeface(style.getFont()));
        paint.setAntiAlias(true);
    }

    private Rect measureTextBounds() {
        Rect boundsRect = null;
        if (!TextUtils.isEmpty(style.getText())) {
            // The wrap width is the canvas width less padding on both sides and the icon inset,
            // for example 1080 - 2 * 20 - 40 = 1000.
            int textWidth = StickerManager.getInstance().getWidth() - (padding << 1)
                    - getIconInset();
            Rect textBounds = new Rect();
            // Measuring reads the text field, while the emptiness check reads the style; both hold
            // the same string after the constructor or setStyle.
            paint.getTextBounds(text, 0, text.length(), textBounds);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();

            int boundsWidth = textBounds.width();
            // The height is the font's line height (ascent is negative), so it does not depend on
            // which glyphs are present.
            int boundsHeight = (int) (fontMetrics.descent - fontMetrics.ascent);
            boolean multiLine = style.getText().contains("\n");
            if (boundsWidth > textWidth || multiLine) {
                try {
                    // Line spacing is multiplied by 1 with 1 extra pixel per line, and no font
                    // padding is added. The box then takes the full wrap width and the layout's
                    // height.
                    layout = new StaticLayout(text, paint, textWidth,
                            Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
                    boundsWidth = textWidth;
                    boundsHeight = layout.getHeight();
                } catch (Exception e) {
                    // the previous layout is kept
                }
            } else {
                // Clearing the layout sends drawText down the single-line path.
                layout = null;
            }
            boundsRect = new Rect(0, 0, boundsWidth, boundsHeight);
        }
        return boundsRect;
    }

    public String getText() {
        return text;
    }

    public TextStyle getStyle() {
        return style;
    }

    public void setStyle(TextStyle style) {
        this.style = style;
        this.text = this.style.getText();
        applyPaint();
        Rect textBounds = measureTextBounds();
        if (textBounds != null) {
            int pW = width;
            int pH = height;
            width = textBounds.width();
            height = textBounds.height();
            float tX = getTranslateX();
            float tY = getTranslateY();
            int canvasWidth = StickerManager.getInstance().getWidth();
            int canvasHeight = StickerManager.getInstance().getHeight();
            // Scales the offset by the room that is left: new offset = old offset * (canvas - new
            // size) / (canvas - old size). Example: canvas width 1000, old width 200 and tX 400
            // (centred) with a new width of 400 give 300, so translate moves by -100 and the text
            // stays centred.
            translate(tX / (canvasWidth - pW) * (canvasWidth - width) - tX,
                    tY / (canvasHeight - pH) * (canvasHeight - height) - tY);
        }
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // draw text content.
        drawText(canvas);
        // Balances the save made in Sticker.draw, so the border and icons are drawn outside the
        // sticker transform.
        canvas.restore();

        if (isSelected()) {
            drawBorder(canvas, width, height);

            drawMirrorIcon(canvas);
            drawDeleteIcon(canvas, width, height);

            if (isEditable()) {
                drawEditIcon(canvas, width);
            }
        }
    }

    public Point getTopLeft() {
        return mapToPoint(new float[]{0, 0}, new float[2]);
    }

    public Point getBottomRight() {
        // This getter and the other two that follow the top-left one measure again, which also
        // resets layout. With empty text they fall back to the corners of the canvas.
        Rect textBounds = measureTextBounds();
        if (textBounds == null) {
            int canvasWidth = StickerManager.getInstance().getWidth();
            int canvasHeight = StickerManager.getInstance().getHeight();
            return new Point(canvasWidth, canvasHeight);
        }
        return mapToPoint(new float[]{width, height}, new float[2]);
    }

    public Point getTopRight() {
        Rect textBounds = measureTextBounds();
        if (textBounds == null) {
            return new Point(StickerManager.getInstance().getWidth(), 0);
        }
        return mapToPoint(new float[]{width, 0}, new float[2]);
    }

    public Point getBottomLeft() {
        Rect textBounds = measureTextBounds();
        if (textBounds == null) {
            return new Point(0, StickerManager.getInstance().getHeight());
        }
        return mapToPoint(new float[]{0, height}, new float[2]);
    }

    @Override
    protected boolean containsPoint(float x, float y) {
        // Always false, whatever the point.
        return false;
    }

    @Override
    public String getCacheKey() {
        Point topLeft = getTopLeft();
        Point topRight = getTopRight();
        Point bottomRight = getBottomRight();
        Point bottomLeft = getBottomLeft();
        // The key changes when the text or the sticker's placement changes.
        return text + "_" + topLeft.x + "_" + topLeft.y
                + "_" + topRight.x + "_" + topRight.y + "_" + bottomRight.x
                + "_" + bottomRight.y + "_" + bottomLeft.x + "_" + bottomLeft.y;
    }

    @Override
    public Bitmap getCachedBitmap() {
        return BitmapCache.getInstance().getOrCreate(getCacheKey(), this::renderBitmap);
    }

    private Bitmap renderBitmap() {
        // The render covers the whole canvas with the sticker matrix applied and holds only the
        // text, without the border or icons.
        Bitmap bitmap = Bitmap.createBitmap(StickerManager.getInstance().getWidth(),
                StickerManager.getInstance().getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        canvas.setMatrix(getMatrix());
        drawText(canvas);
        return bitmap;
    }

    private void drawText(Canvas canvas) {
        if (layout != null) {
            // Shifting by half the width puts the centred lines in the middle of the box. In
            // drawContent the restore that follows undoes the shift.
            canvas.translate(width / 2, 0);
            layout.draw(canvas);
        } else {
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // The baseline sits one descent above the bottom: an ascent of -40 and a descent of 10
            // give a height of 50 and a baseline at 40.
            canvas.drawText(text, width / 2, height - fontMetrics.descent, paint);
        }
    }
}
