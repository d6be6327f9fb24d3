package com.quatatro.common.size;

import android.content.Context;
import android.util.AttributeSet;

import com.prirovik.zenutilis.crop.size.CropSizeView;

/**
 * The canvas size strip of the editor (the crop size options), with the ratio and name of each
 * position: 0 origin, 1 square, 2 rectangle (4:5), 3 story (9:16), 4 youtube (16:9), 5 tiktok (9:16),
 * 6 3:4, 7 3:2.
 */
public class SizeOptionsView extends CropSizeView {

    public SizeOptionsView(Context context) {
        super(context);
    }

    public SizeOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizeOptionsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static class SizeOptionsHelper {
        private static final String[] NAMES = {
                "origin", "square", "rectangle", "story", "youtube", "tiktok", "3_4", "3_2"};

        /**
         * Width divided by height of the canvas; the origin canvas is square.
         */
        public static float getRatio(int position) {
            switch (position) {
                case 2:
                    return 4 / 5f;
                case 3:
                case 5:
                    return 9 / 16f;
                case 4:
                    return 16 / 9f;
                case 6:
                    return 3 / 4f;
                case 7:
                    return 3 / 2f;
                default:
                    return 1f;
            }
        }

        public static String getName(int position) {
            return position >= 0 && position < NAMES.length ? NAMES[position] : NAMES[0];
        }

        public static String getSizeName(int position) {
            return getName(position);
        }
    }

    /**
     * The same ratios, under the name the size editor uses.
     */
    public static class SizeHelper extends SizeOptionsHelper {
    }

    /**
     * The same ratios, under the name the export uses.
     */
    public static class AspectRatio extends SizeOptionsHelper {
    }
}
