package com.prirovik.slideshow;

/**
 * Resource ids the widgets read by name: the attributes of MusicTrimView, in the order of its
 * indices (0 edgeEnable, 1 shadowColor).
 */
public final class ResourceIds {
    private ResourceIds() {
    }

    public static final class Styleable {
        public static final int[] MusicTrimView = R.styleable.MusicTrimView;

        private Styleable() {
        }
    }
}
