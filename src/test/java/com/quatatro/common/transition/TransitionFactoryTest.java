/*
 * Checks TransitionFactory in two ways. Each item from createAll, given a 3000 length, must build
 * a non-null layer tree of that same duration. create must keep each type from 0 to 7, with type 7
 * alone being a SingleImageEffect, while createDefault must be neither that class nor type 0.
 */
package com.quatatro.common.transition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.prirovik.videorecorder.bitmaprecorder.BitmapFrame;
import com.prirovik.videorecorder.bitmaprecorder.layer.Layer;
import com.quatatro.common.transition.effect.SingleImageEffect;
import com.quatatro.common.transition.effect.TransitionFactory;
import com.quatatro.common.transition.effect.TransitionItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransitionFactoryTest {

    /**
     * FRAME allocates a blank ARGB bitmap of whatever size is asked for; both createLayer inputs
     * use it, so only the structure and timing of the layer are tested, not its pixels.
     */
    private static final BitmapFrame FRAME = (w, h) -> Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

    /** Every preset (shuffle included) builds a layer tree that lasts exactly the item's length. */
    @Test
    public void everyPresetBuildsALayerOfItsLength() {
        for (TransitionItem item : TransitionFactory.createAll()) {
            item.setDuration(3000);
            Layer layer = item.createLayer(FRAME, FRAME);
            // The item's class name is the failure message, which names the preset that broke.
            assertNotNull(item.getClass().getSimpleName(), layer);
            assertEquals(item.getClass().getSimpleName(), 3000, layer.getDuration());
        }
    }

    /** Shuffle is routed to per-pair default transitions; the other presets are not. */
    @Test
    public void onlyShuffleIsASingleImageEffect() {
        // Types 0 to 7 are eight presets, and only type 7 must come back as a SingleImageEffect.
        for (int type = 0; type < 8; type++) {
            assertEquals(type, TransitionFactory.create(type).getType());
            assertEquals(type == 7, TransitionFactory.create(type) instanceof SingleImageEffect);
        }
        assertFalse(TransitionFactory.createDefault() instanceof SingleImageEffect);
        // A type of at least 1 means createDefault never returns type 0.
        assertTrue(TransitionFactory.createDefault().getType() >= 1);
    }
}
