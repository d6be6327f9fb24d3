/*
 * Mutable value holding text, colour and font number. The copy constructor copies all three from
 * origin, or keeps the defaults when origin is null.
 */
package com.quatatro.common.sticker;

import android.graphics.Color;

/**
 * <p>The style of text.</p>
 */

public class TextStyle {

    private String text;
    /**
     * White unless set.
     */
    private int color = Color.WHITE;
    /**
     * 0 is outside the 1 to 5 range that FontLoader accepts, so it means no custom typeface.
     */
    private int font = 0;

    public TextStyle(TextStyle origin) {
        if (origin != null) {
            color = origin.color;
            text = origin.text;
            font = origin.font;
        }
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setFont(int font) {
        this.font = font;
    }

    public int getFont() {
        return font;
    }

}
