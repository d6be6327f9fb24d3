/*
 * Base of every transition. It holds the total length, the split of that length into an in-part
 * and an out-part, and a variant that subclasses read to pick a direction or mode. Subclasses
 * supply the resources, the type and createLayer. Every duration setter keeps outDuration equal to
 * duration minus inDuration.
 */
package com.quatatro.common.transition.effect;

import com.prirovik.videorecorder.bitmaprecorder.BitmapFrame;
import com.prirovik.videorecorder.bitmaprecorder.layer.Layer;
import com.prirovik.zenutilis.DeviceSupport;

public abstract class TransitionItem {
    /**
     * DeviceSupport sets the base length once, when the class loads: 3000 when supported,
     * otherwise 2000.
     */
    public static final int DEFAULT_DURATION = DeviceSupport.isSupported() ? 3000 : 2000;
    public static int defaultDuration = DEFAULT_DURATION;


    /**
     * Initializers run in order, so inDuration and outDuration below see this value. A duration of
     * 3000 gives in 1100 and out 1900; 2000 gives in 1000 and out 1000.
     */
    private int duration = DeviceSupport.isSupported() ? defaultDuration : DEFAULT_DURATION;
    int variant;

    private int inDuration = duration / 2 <= 1100 ? duration / 2 : 1100;
    private int outDuration = duration - inDuration;

    public TransitionItem() {
    }

    public TransitionItem(int variant) {
        this.variant = variant;
    }

    abstract public int getNameRes();

    abstract public int getIconRes();

    abstract public Layer createLayer(BitmapFrame from, BitmapFrame to);

    abstract public int getType();

    public String getKey() {
        return "";
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
        // At or above the default, the in-part is fixed at 1100. Below it, the in-part is half the
        // length, capped at 1100 only on supported devices. For example, on a supported device
        // setDuration(2600) gives in 1300, capped to 1100, and out 1500.
        if (duration >= DEFAULT_DURATION) {
            this.inDuration = 1100;
            this.outDuration = duration - this.inDuration;
        } else {
            this.inDuration = this.duration / 2;
            if (DeviceSupport.isSupported() && this.inDuration > 1100) {
                this.inDuration = 1100;
            }
            this.outDuration = duration - this.inDuration;
        }
    }

    public void setVariant(int variant) {
        this.variant = variant;
    }

    public int getVariant() {
        return variant;
    }

    public int getInDuration() {
        return inDuration;
    }

    int getOutDuration() {
        return outDuration;
    }

    /**
     * The item's length; its animated part may take at most half of it.
     */
    public int getMaxDuration() {
        return duration;
    }

    /**
     * The parameter a rebuilt slot takes over from the item it replaces: the length of the
     * animated part.
     */
    public int getExtra() {
        return inDuration;
    }

    /**
     * Goes through setInDuration, so the value is clamped to the current duration.
     */
    public void setExtra(int extra) {
        setInDuration(extra);
    }

    /**
     * The name under which the lists show it.
     */
    public int getName() {
        return getNameRes();
    }

    public int getIconResId() {
        return getIconRes();
    }

    /**
     * The analytics event of choosing it.
     */
    public String getEventName() {
        return getKey();
    }

    /**
     * Call this after setDuration, which recomputes the split and would discard the value. With
     * duration 2000, 2500 is clamped to in 2000 and out 0.
     */
    public void setInDuration(int transitionDuration) {
        if (transitionDuration > this.duration)
            transitionDuration = this.duration;
        this.inDuration = transitionDuration;
        this.outDuration = this.duration - this.inDuration;
    }
}
