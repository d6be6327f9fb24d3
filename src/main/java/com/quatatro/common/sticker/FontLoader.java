/*
 * Maps a font number from 1 to 5 to the file tf<n>.ttf in the slideshow/tf directory on external
 * storage and builds a Typeface from it. It answers null for numbers out of range, for unmounted
 * storage, or for any exception while the typeface is created.
 */
package com.quatatro.common.sticker;

import android.graphics.Typeface;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public final class FontLoader {

    public static Typeface loadTypeface(int font) {
        // Font 0, the TextStyle default, lands here, so the paint is given a null typeface.
        if (font < 1 || font > 5) {
            return null;
        }

        try {
            return Typeface.createFromFile(getFontFilePath("tf" + font + ".ttf"));
        } catch (Exception e) {
            return null;
        }
    }

    private static String getFontFilePath(String assetPath) {
        File parentDir = getFontDirectory();
        if (parentDir != null && !TextUtils.isEmpty(assetPath)) {
            // Only the last segment after a slash is kept: a/b/tf2.ttf becomes tf2.ttf.
            String[] pathArr = assetPath.split("\\/");
            return new File(parentDir, pathArr[pathArr.length - 1]).getAbsolutePath();
        }
        return null;
    }

    /**
     * Get the directory which all font files are located.
     *
     * @return The font dir.
     */
    private static File getFontDirectory() {
        String state = Environment.getExternalStorageState();
        if (!TextUtils.equals(state, Environment.MEDIA_MOUNTED)) {
            return null;
        }

        File fontDir = new File(Environment.getExternalStorageDirectory(), "slideshow/tf/");
        // The directory is created on first use if it is absent.
        if (!fontDir.exists()) {
            fontDir.mkdirs();
        }
        return fontDir;
    }
}
