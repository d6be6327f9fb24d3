/*
 * Draws colored bars for effect time ranges over the seek track. It reads the saved effects, the
 * effect being recorded and the total duration from the EffectRecorder given to
 * setRecordPresenter. Until that call, presenter is null and nothing is drawn. Each redraw asks
 * the presenter again, so the owner must call invalidate() to show new ranges.
 */
package com.prirovik.funimate.effect.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorRes;

import com.prirovik.funimate.effect.control.EffectRecorder;
import com.prirovik.funimate.effect.util.EffectUtils;
import com.prirovik.slideshow.R;
import com.prirovik.videorecorder.bitmaprecorder.frame.effect.FrameEffect;

import java.util.List;

public class EffectProgressView extends View {
    private EffectRecorder presenter;
    private Paint paint;
    private int padding;
    private Resources resources;

    /**
     * Total duration in seconds, the scale for x positions: with maxValue 10 and a 500-pixel
     * width, a range from 2 to 5 covers x 100 to 250.
     */
    private float maxValue;

    public EffectProgressView(Context context) {
        super(context);
        init();
    }

    public EffectProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        // Insets every bar from the top and bottom edges by this many pixels.
        padding = getResources().getDimensionPixelSize(R.dimen.effect_seek_bar_margin);
        resources = getResources();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawSegments(canvas);
        // Drawn last so the effect being recorded sits on top of any saved bar it overlaps.
        drawCurrentSegment(canvas);
    }

    private void drawSegments(Canvas canvas) {
        if (presenter == null) {
            return;
        }

        List<FrameEffect> frameEffects = presenter.getFrameEffects();
        if (frameEffects == null || frameEffects.size() <= 0) {
            return;
        }

        int viewWidth = getWidth();
        int viewHeight = getHeight();

        for (FrameEffect effect : frameEffects) {
            // The current effect is left out here because drawCurrentSegment draws it from the
            // presenter's live start and end.
            if (effect.equals(presenter.getCurrentEffect())) {
                continue;
            }

            int effectStart = effect.getStart();
            int effectEnd = effect.getEnd();
            @ColorRes int resId = EffectUtils.getEffectColor(effect);

            // The color id comes from EffectUtils.getEffectColor and is resolved through the
            // view's resources.
            paint.setColor(resources.getColor(resId));
            canvas.drawRect(new Rect((int) (effectStart / maxValue * viewWidth), padding,
                            (int) (effectEnd / maxValue * viewWidth), viewHeight - padding),
                    paint);
        }
    }

    private void drawCurrentSegment(Canvas canvas) {
        if (presenter == null) {
            return;
        }

        int effectStart = presenter.getEffectStart();
        int effectEnd = presenter.getEffectEnd();
        @ColorRes int resId = presenter.getEffectColor();

        // Skips drawing while no valid range exists: a negative bound, or an end at or before the
        // start.
        if (effectStart < 0 || effectEnd < 0 || effectEnd <= effectStart) {
            return;
        }

        int viewWidth = getWidth();
        int viewHeight = getHeight();

        paint.setColor(resources.getColor(resId));
        canvas.drawRect(new Rect((int) (effectStart / maxValue * viewWidth), padding,
                        (int) (effectEnd / maxValue * viewWidth), viewHeight - padding),
                paint);
    }
    
    /**
     * Reads the duration only once, so a later duration change on the presenter does not rescale
     * the bars until this is called again.
     */
    public void setRecordPresenter(EffectRecorder recordPresenter) {
        this.presenter = recordPresenter;
        maxValue = recordPresenter.getDurationSec();
    }
}
