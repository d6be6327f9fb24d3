/*
 * Builds rounded, color-filled button backgrounds and converts dp to pixels.
 * createRippleBackground is the public entry. On Lollipop and later it wraps a StateListDrawable
 * content layer and a ShapeDrawable mask in a RippleDrawable tinted with a darkened color. Earlier
 * versions get a StateListDrawable whose pressed, focused and activated states use that darkened
 * color instead. dpToPx reads display metrics from the Application held by AppContext.
 */
package com.prirovik.zenutilis;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Arrays;

public class DrawableUtils {
    public static Drawable createRippleBackground(int color, float cornor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new RippleDrawable(
                    ColorStateList.valueOf(darken(color)),
                    createStateBackground(color, -1, -1, cornor),
                    createShapeBackground(color, cornor)
            );
        } else {
            return createStateBackground(color, darken(color), -1, cornor);
        }
    }

    /**
     * Scales each RGB channel to 85% and truncates; e.g. 0xFF336699 gives r=51*0.85=43,
     * g=102*0.85=86, b=153*0.85=130; alpha is dropped and the result is always opaque.
     */
    private static int darken(int color) {
        final double factor = 0.85D;
        int r = (int) (((color >> 16) & 0xFF) * factor);
        int g = (int) (((color >> 8) & 0xFF) * factor);
        int b = (int) ((color & 0xFF) * factor);
        return Color.rgb(r, g, b);
    }

    private static Drawable createShapeBackground(int primaryColor, float corner) {
        // RoundRectShape takes x and y radii for each of the four corners, hence eight equal
        // values.
        float[] radiuses = new float[8];
        Arrays.fill(radiuses, corner);
        RoundRectShape roundRectShape = new RoundRectShape(radiuses, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
        shapeDrawable.getPaint().setColor(primaryColor);
        return shapeDrawable;
    }

    /**
     * -1 means "no such state"; since -1 is also opaque white, that color cannot be used for the
     * pressed or disabled look.
     */
    private static StateListDrawable createStateBackground(int primaryColor, int pressColor, int disableColor, float corner) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        if (disableColor != -1) {
            // StateListDrawable uses the first matching entry, so the disabled state is added
            // before the pressed ones and the empty state set goes last as the catch-all default.
            stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, createGradientDrawable(disableColor, corner));
        }
        if (pressColor != -1) {
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, createGradientDrawable(pressColor, corner));
            stateListDrawable.addState(new int[]{android.R.attr.state_focused}, createGradientDrawable(pressColor, corner));
            stateListDrawable.addState(new int[]{android.R.attr.state_activated}, createGradientDrawable(pressColor, corner));
        }
        stateListDrawable.addState(new int[0], createGradientDrawable(primaryColor, corner));
        return stateListDrawable;
    }

    private static GradientDrawable createGradientDrawable(int color, float corner) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(corner);
        gradientDrawable.setColor(color);
        return gradientDrawable;
    }

    public static float dpToPx(float dp) {
        Resources resources = AppContext.getApplication().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi/160 is the density scale; e.g. 10dp at 480dpi gives 10*3 = 30px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }
}
