/*
 * Builds the ordered list of effects offered to the user. Each entry pairs an icon, a label
 * string, a highlight color and a string key. The static buildEffects builds a new list on every
 * call, so each caller gets its own mutable copy, and an index into that list refers to the effect
 * at that position.
 */
package com.prirovik.funimate.effect.control;

import android.os.Build;

import com.prirovik.funimate.effect.EffectActivity;
import com.prirovik.funimate.effect.model.EffectItem;
import com.prirovik.funimate.effect.contract.EffectSegment;
import com.prirovik.slideshow.R;

import java.util.ArrayList;
import java.util.List;

public class EffectCatalog {

    private EffectSegment controller;

    /**
     * The activity is kept only as its EffectSegment contract; the static buildEffects does not
     * use it.
     */
    public EffectCatalog(EffectActivity controller) {
        this.controller = controller;
    }

    /**
     * The label resource of each entry also identifies the effect, because EffectRecorder passes
     * getTextRes to EffectUtils.createEffect to build the frame effect. The label therefore
     * chooses which effect is rendered, not just the text shown.
     */
    public static List<EffectItem> buildEffects() {
        List<EffectItem> effects = new ArrayList<>();

        // add "X-ray" effect
        effects.add(new EffectItem(R.mipmap.effect_x_ray, R.string.effect_x_ray_text,
                R.color.effect_x_ray_color, "homepage_effect_xray"));

        // add "Soulstuff" effect
        effects.add(new EffectItem(R.mipmap.effect_soulstuff, R.string.effect_soulstuff_text,
                R.color.effect_soulstuff_color, "homepage_effect_soul"));

        // add "BlurMirror" effect
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // This entry is added only on API 17 and above. On older devices the list holds twelve
            // entries instead of thirteen, and every later effect sits one index earlier;
            // Carousel, for example, is at index 2 instead of 3.
            effects.add(new EffectItem(R.mipmap.effect_blur_mirror, R.string.effect_blur_mirror_text,
                    R.color.effect_blur_mirror_color, "homepage_effect_blurmirror"));
        }

        // add "Carousel" effect
        effects.add(new EffectItem(R.mipmap.effect_carousel, R.string.effect_carousel_text,
                R.color.effect_carousel_color, "homepage_effect_carousel"));

        // add "2_Mirror" effect
        effects.add(new EffectItem(R.mipmap.effect_2_mirror, R.string.effect_2_mirror_text,
                R.color.effect_2_mirror_color, "homepage_effect_mirror2"));

        // add "Reveal_All" effect
        effects.add(new EffectItem(R.mipmap.effect_reveal_all, R.string.effect_reveal_all_text,
                R.color.effect_reveal_all_color, "homepage_effect_revealall"));

        // add "4_Mirror" effect
        effects.add(new EffectItem(R.mipmap.effect_4_mirror, R.string.effect_4_mirror_text,
                R.color.effect_4_mirror_color, "homepage_effect_mirror4"));

        // add "GhostTrail" effect
        effects.add(new EffectItem(R.mipmap.effect_ghost_trail, R.string.effect_ghost_trail_text,
                R.color.effect_ghost_trail_color, "homepage_effect_ghosttrail"));

        // add "Dizzy" effect
        effects.add(new EffectItem(R.mipmap.effect_dizzy, R.string.effect_dizzy_text,
                R.color.effect_dizzy_color, "homepage_effect_dizzy"));

        // add "Ghost" effect
        effects.add(new EffectItem(R.mipmap.effect_ghost, R.string.effect_ghost_text,
                R.color.effect_ghost_color, "homepage_effect_ghost"));

        // add "9_Mirror" effect
        effects.add(new EffectItem(R.mipmap.effect_9_mirror, R.string.effect_9_mirror_text,
                R.color.effect_9_mirror_color, "homepage_effect_mirror9"));

        // add "Blend" effect
        effects.add(new EffectItem(R.mipmap.effect_blend, R.string.effect_blend_text,
                R.color.effect_blend_color, "homepage_effect_blend"));

        // add "Flashback" effect
        effects.add(new EffectItem(R.mipmap.effect_flashback, R.string.effect_flashback_text,
                R.color.effect_flashback_color, "homepage_effect_flashback"));

        // The returned ArrayList is new on each call and holds no reference to any catalog
        // instance.
        return effects;
    }
}
