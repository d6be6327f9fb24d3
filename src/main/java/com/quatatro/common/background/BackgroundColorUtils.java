package com.quatatro.common.background;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * The preset background and text colours, and colour opacity helpers.
 */
public class BackgroundColorUtils {

    private static final int[] COLORS = {
            0xFF000000, 0xFFFFFFFF, 0xFF9E9E9E, 0xFFF44336, 0xFFE91E63, 0xFFFF9800, 0xFFFFEB3B,
            0xFF8BC34A, 0xFF4CAF50, 0xFF00BCD4, 0xFF2196F3, 0xFF3F51B5, 0xFF9C27B0, 0xFF795548,
    };

    public static int getColorCount() {
        return COLORS.length;
    }

    public static int getColor(int index) {
        return COLORS[index];
    }

    /**
     * The preset index of an opaque colour, or -1 when it is not a preset.
     */
    public static int getBackgroundIndex(int color) {
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i] == color) {
                return i;
            }
        }
        return -1;
    }

    public static int indexOf(int color) {
        return getBackgroundIndex(color);
    }

    /**
     * Alpha of the colour from 0 (clear) to 1 (opaque).
     */
    public static float getOpacity(int color) {
        return Color.alpha(color) / 255f;
    }

    public static int applyOpacity(float opacity, int color) {
        int alpha = Math.round(Math.max(0f, Math.min(1f, opacity)) * 255);
        return (color & 0x00FFFFFF) | (alpha << 24);
    }

    /**
     * The presets at the opacity of the given colour.
     */
    public static List<Integer> getColorPalette(int color) {
        float opacity = getOpacity(color);
        List<Integer> palette = new ArrayList<>(COLORS.length);
        for (int c : COLORS) {
            palette.add(applyOpacity(opacity, c));
        }
        return palette;
    }
}
