/*
 * Hosts a colour wheel between cancel and done buttons and keeps the wheel's latest colour. The
 * wheel view reports through the container field set in the constructor: each handled touch moves
 * its marker, works out the colour under it, and calls onWheelColor, which stores the colour and
 * forwards it. Done sends the stored colour, and cancel only forwards the event.
 */
package com.quatatro.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.quatatro.common.R;

/**
 * A colour wheel with cancel and done. Dragging on the wheel reports each colour as it changes
 * ({@code fromUser} true) and the colour the finger was lifted on once more ({@code fromUser} false).
 */
public class ColorPickerContainer extends FrameLayout {

    public interface ColorPickListener {
        void onCancel();

        void onDone(int color);

        void onColorChanged(int color, boolean fromUser);
    }

    private ColorPickListener listener;
    /**
     * Stays TRANSPARENT until the wheel is first touched, so pressing done before that reports
     * transparent.
     */
    private int color = Color.TRANSPARENT;

    public ColorPickerContainer(Context context) {
        this(context, null);
    }

    public ColorPickerContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.color_picker_container, this, true);
        ColorWheelView wheel = findViewById(R.id.color_wheel);
        // Without this back-reference, touches would move the marker but report no colour.
        wheel.container = this;
        findViewById(R.id.color_picker_cancel).setOnClickListener(v -> {
            if (listener != null) {
                listener.onCancel();
            }
        });
        findViewById(R.id.color_picker_done).setOnClickListener(v -> {
            if (listener != null) {
                listener.onDone(color);
            }
        });
    }

    public void setOnColorListener(ColorPickListener listener) {
        this.listener = listener;
    }

    void onWheelColor(int color, boolean fromUser) {
        this.color = color;
        if (listener != null) {
            listener.onColorChanged(color, fromUser);
        }
    }

    /**
     * Hue round the circle, white towards the centre.
     */
    public static class ColorWheelView extends View {
        private final Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private ColorPickerContainer container;
        /**
         * −1 means no touch yet, so no marker is drawn.
         */
        private float markerX = -1, markerY = -1;

        public ColorWheelView(Context context, AttributeSet attrs) {
            super(context, attrs);
            markerPaint.setStyle(Paint.Style.STROKE);
            markerPaint.setStrokeWidth(4);
            markerPaint.setColor(Color.WHITE);
        }

        /**
         * Half the smaller side, so the wheel fits inside a view that is not square.
         */
        private float radius() {
            return Math.min(getWidth(), getHeight()) / 2f;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // The gradients are built in pixel coordinates around the centre, so they are rebuilt
            // on each size change; r is kept at least 1 because RadialGradient rejects a radius of
            // 0 or less.
            float cx = w / 2f, cy = h / 2f, r = Math.max(1f, Math.min(w, h) / 2f);
            // Colours are evenly spaced clockwise from the 3 o'clock position: red at 0°, magenta
            // 60°, blue 120°, cyan 180°, green 240°, yellow 300°. That is decreasing hue, which
            // colorAt undoes with 360 − angle.
            Shader sweep = new SweepGradient(cx, cy, new int[]{Color.RED, Color.MAGENTA, Color.BLUE,
                    Color.CYAN, Color.GREEN, Color.YELLOW, Color.RED}, null);
            // Runs from opaque white at the centre to transparent at the rim and is composited
            // over the sweep, so the hues fade to white inward.
            Shader radial = new RadialGradient(cx, cy, r, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP);
            wheelPaint.setShader(new ComposeShader(sweep, radial, PorterDuff.Mode.SRC_OVER));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius(), wheelPaint);
            if (markerX >= 0) {
                canvas.drawCircle(markerX, markerY, 12, markerPaint);
            }
        }

        /**
         * The colour under a point: its angle gives the hue (the gradient runs the other way round),
         * its distance from the centre the saturation.
         */
        int colorAt(float x, float y) {
            float dx = x - getWidth() / 2f, dy = y - getHeight() / 2f;
            float r = radius();
            // For example, with r = 100 a point 50 px from the centre gives saturation 0.5; the
            // rim and beyond give 1.
            float sat = r <= 0 ? 0 : (float) Math.min(1, Math.hypot(dx, dy) / r);
            // Screen y grows downward, so the angle grows clockwise. A point straight below the
            // centre gives 90°, hue 270, which sits between blue and magenta on the sweep, as
            // drawn.
            float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
            if (angle < 0) {
                angle += 360;
            }
            // The modulo turns an angle of 0, which gives 360, back into hue 0; value is always 1.
            return Color.HSVToColor(new float[]{(360 - angle) % 360, sat, 1f});
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int action = event.getActionMasked();
            // CANCEL and other actions go to the superclass, so an aborted drag sends no final
            // colour.
            if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE
                    && action != MotionEvent.ACTION_UP) {
                return super.onTouchEvent(event);
            }
            float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
            float r = radius();
            double dist = Math.hypot(dx, dy);
            // Pulls touches outside the circle onto the rim along the same direction; with r =
            // 100, a touch 200 px right of the centre puts the marker 100 px right.
            if (dist > r && r > 0) {
                dx = (float) (dx * r / dist);
                dy = (float) (dy * r / dist);
            }
            markerX = getWidth() / 2f + dx;
            markerY = getHeight() / 2f + dy;
            invalidate();
            if (container != null) {
                // Down and move report fromUser true; only the lift reports false.
                container.onWheelColor(colorAt(markerX, markerY), action != MotionEvent.ACTION_UP);
            }
            // Consuming the down is what brings the later move and up events here.
            return true;
        }
    }
}
