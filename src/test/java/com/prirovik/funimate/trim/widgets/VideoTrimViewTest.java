/*
 * Builds a trim view in code and gives it a listener that reports a 60 s maximum and accepts every
 * range. It then measures and lays the view out at exactly 336 by 40 px and checks where the right
 * handle lands.
 */
package com.prirovik.funimate.trim.widgets;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoTrimViewTest {

    /** a 60 s video starts with its first 30 s selected: the right handle halfway along the track */
    @Test
    public void aLongVideoStartsWithThirtySecondsSelected() {
        VideoTrimView_ view = new VideoTrimView_(RuntimeEnvironment.getApplication());
        // Called by hand because a view built with new is not inflated, so the framework never
        // calls it.
        view.onFinishInflate();
        view.setOnChangedListener(new VideoTrimView.TrimChangeListener() {
            @Override
            public int getMaxDuration() {
                return 60;
            }

            @Override
            public void onLeftChanged(double start, double duration) {
            }

            @Override
            public void onRightChanged(double start, double duration) {
            }

            @Override
            public boolean isRangeValid(double start, double duration) {
                return true;
            }
        });
        // content 336 less a 16 px handle leaves a track of 320
        view.measure(View.MeasureSpec.makeMeasureSpec(336, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 336, 40);

        // 30 of 60 s is half the track, and half of the 320 px track is 160.
        assertEquals(160, view.rightCrop.getLeft());
    }
}
