package com.prirovik.slideshow.main;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Animates a view's layout height, used to expand and collapse the sticker menu.
 */
public class HeightAnimator {
    private static final long DURATION = 300;

    /**
     * True when the view's height differs from the target, so there is something to animate.
     */
    public static boolean shouldAnimate(View view, int targetHeight) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        return params != null && params.height != targetHeight;
    }

    public static void animate(View view, int targetHeight) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            return;
        }
        int from = params.height >= 0 ? params.height : view.getHeight();
        ValueAnimator animator = ValueAnimator.ofInt(from, targetHeight);
        animator.setDuration(DURATION);
        animator.addUpdateListener(animation -> {
            params.height = (int) animation.getAnimatedValue();
            view.setLayoutParams(params);
        });
        // The final height is set at once too, so code that reads it right away sees the target.
        params.height = targetHeight;
        animator.start();
    }
}
