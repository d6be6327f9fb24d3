package com.prirovik.funimate.effect.model;

/**
 * One entry of the effect list: its icon, its name (which also picks the effect to create), the
 * colour of its bars on the timeline and the analytics event logged when it is applied.
 */
public class EffectItem {
    private final int iconRes;
    private final int textRes;
    private final int colorRes;
    private final String event;

    public EffectItem(int iconRes, int textRes, int colorRes, String event) {
        this.iconRes = iconRes;
        this.textRes = textRes;
        this.colorRes = colorRes;
        this.event = event;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTextRes() {
        return textRes;
    }

    public int getColorRes() {
        return colorRes;
    }

    public String getEvent() {
        return event;
    }
}
