package com.quatatro.common.background.photoview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image the user moves with a finger and scales with two, over a background of one colour or of a
 * blurred picture. The image is first fitted inside the view (the base matrix); what the user does is
 * kept apart in the supplementary matrix, whose scale stays between the minimum and maximum scale.
 */
public class PhotoView extends AppCompatImageView {

    public interface OnMatrixChangedListener {
        void onMatrixChanged(RectF displayRect);
    }

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector doubleTapDetector;

    private float minScale = 1f;
    private float mediumScale = 1.75f;
    private float maxScale = 3f;

    private int bgColor = Color.BLACK;
    private Bitmap blurBitmap;
    private final Rect blurDst = new Rect();

    private OnMatrixChangedListener matrixListener;
    private PhotoUserActionListener userActionListener;

    private float lastX, lastY;
    private boolean dragging;
    private boolean pinched;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float scale = getScale();
                float target = Math.max(minScale, Math.min(maxScale, scale * factor));
                if (scale > 0 && target != scale) {
                    suppMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                    applyMatrix();
                    if (!pinched && userActionListener != null) {
                        userActionListener.onPinch();
                    }
                    pinched = true;
                }
                return true;
            }
        });
        doubleTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                toggleMediumScale();
                return true;
            }
        });
    }

    /**
     * A double tap zooms to the medium scale, or back to the fitted image.
     */
    private void toggleMediumScale() {
        setScale(getScale() < mediumScale ? mediumScale : 1f);
        if (userActionListener != null) {
            userActionListener.onUserTransform();
        }
    }

    public void setMinimumScale(float minScale) {
        this.minScale = minScale;
    }

    public void setMediumScale(float mediumScale) {
        this.mediumScale = mediumScale;
    }

    public void setMaximumScale(float maxScale) {
        this.maxScale = maxScale;
    }


    /**
     * The user's scale, 1 being the fitted image.
     */
    public float getScale() {
        float[] v = new float[9];
        suppMatrix.getValues(v);
        return (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
    }

    /**
     * Sets the user's scale about the centre of the view.
     */
    public void setScale(float scale) {
        float current = getScale();
        if (current <= 0) {
            return;
        }
        suppMatrix.postScale(scale / current, scale / current, getWidth() / 2f, getHeight() / 2f);
        applyMatrix();
    }

    public void getSuppMatrix(Matrix matrix) {
        matrix.set(suppMatrix);
    }

    public void setSuppMatrix(Matrix matrix) {
        suppMatrix.set(matrix);
        applyMatrix();
    }

    /**
     * Moves the image by dx, dy pixels.
     */
    public void translateBy(float dx, float dy) {
        suppMatrix.postTranslate(dx, dy);
        applyMatrix();
    }

    /**
     * How far the image can move sideways before an edge of it meets the same edge of the view.
     */
    public float getXTranslate() {
        RectF rect = getDisplayRect();
        return rect == null ? 0 : Math.abs(getWidth() - rect.width()) / 2f;
    }

    public float getYTranslate() {
        RectF rect = getDisplayRect();
        return rect == null ? 0 : Math.abs(getHeight() - rect.height()) / 2f;
    }

    /**
     * Where the image is drawn in the view, or null without an image.
     */
    public RectF getDisplayRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.mapRect(displayRect);
        return new RectF(displayRect);
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        this.matrixListener = listener;
    }

    public void setUserActionListener(PhotoUserActionListener listener) {
        this.userActionListener = listener;
    }

    /**
     * A plain background; it replaces a blurred one.
     */
    public void setBgColor(int color) {
        this.bgColor = color;
        this.blurBitmap = null;
        invalidate();
    }

    /**
     * A blurred picture stretched over the whole background.
     */
    public void setBlurBitmap(Bitmap bitmap) {
        this.blurBitmap = bitmap;
        invalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // the parent constructor may set an image before the fields of this class exist
        if (baseMatrix != null) {
            updateBaseMatrix();
        }
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        if (changed) {
            updateBaseMatrix();
        }
        return changed;
    }

    /**
     * Fits the image inside the view, centred. A new image or a new view size starts the user's
     * transform again, which was made for the old one.
     */
    private void updateBaseMatrix() {
        Drawable d = getDrawable();
        int w = getWidth(), h = getHeight();
        baseMatrix.reset();
        if (d != null && w > 0 && h > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
        }
        suppMatrix.reset();
        applyMatrix();
    }

    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        setImageMatrix(drawMatrix);
        if (matrixListener != null) {
            RectF rect = getDisplayRect();
            if (rect != null) {
                matrixListener.onMatrixChanged(rect);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (blurBitmap != null && !blurBitmap.isRecycled()) {
            blurDst.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(blurBitmap, null, blurDst, null);
        } else {
            canvas.drawColor(bgColor);
        }
        super.onDraw(canvas);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        doubleTapDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragging = false;
                pinched = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    float dx = event.getX() - lastX, dy = event.getY() - lastY;
                    if (dx != 0 || dy != 0) {
                        translateBy(dx, dy);
                        if (!dragging && userActionListener != null) {
                            userActionListener.onMove();
                        }
                        dragging = true;
                    }
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // the finger that stays goes on from where it is
                int stay = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stay);
                lastY = event.getY(stay);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                if ((dragging || pinched) && userActionListener != null) {
                    userActionListener.onUserTransform();
                }
                break;
            default:
                break;
        }
        return true;
    }
}
