/*
 * Maps frame effects to label colors and effect label strings to new effect instances, and builds
 * cache file paths. A single blur filter is cached in a static field the first time a blur-mirror
 * effect is made, and it lives until release() frees it. The next blur-mirror request after
 * release() builds a fresh filter. getCachePath reports storage errors instead of throwing them.
 */
package com.prirovik.funimate.effect.util;

import androidx.annotation.StringRes;

import com.facebook.FacebookSdk;
import com.prirovik.slideshow.FileUtils;
import com.prirovik.slideshow.R;
import com.prirovik.slideshow.exception.StorageException;
import com.prirovik.videorecorder.bitmaprecorder.effect.ScaledBlurEffect;
import com.prirovik.videorecorder.bitmaprecorder.frame.effect.BlendEffect;
import com.prirovik.videorecorder.bitmaprecorder.frame.effect.BlurMirrorEffect;
import com.prirovik.videorecorder.bitmaprecorder.frame.effect.CarouselEffect;
import com.prirovik.videorecorder.bitmaprecorder.frame.effect.DizzyEffect;
import com.prirovik.videorecorder.bitmaprecorder.frame.effect.FlashbackEffect;
import com.prirovik.videorecorder.bitmaprecorder.frame.effect.FourMirrorEffect;
import com.prirovik.videorecorder.bitmaprecorder.frame.effect.FrameEffect;
import com.prirovik.videorecorder.bitmaprecorder.frame.effect.GhostEffect;
import com.prirovik.videorecorder.bitmaprecorder.frame.effect.GhostTrailEffect;
import com.prirovik.videorecorder.bitmaprecorder.frame.effect.NineMirrorEffect;
import com.prirovik.videorecorder.bitmaprecorder.frame.effect.RevealAllEffect;
import com.prirovik.videorecorder.bitmaprecorder.frame.effect.SoulStuffEffect;
import com.prirovik.videorecorder.bitmaprecorder.frame.effect.TwoMirrorEffect;
import com.prirovik.videorecorder.bitmaprecorder.frame.effect.XRayEffect;
import com.prirovik.zenutilis.log.ErrorReporter;

import java.io.File;

public class EffectUtils {
    /**
     * Shared by every BlurMirrorEffect that createEffect builds; null before the first blur-mirror
     * request and after release().
     */
    private static ScaledBlurEffect blurFilter;

    /**
     * Checks the effect's type against each effect class in turn and returns that class's color
     * resource, so a subclass gets the color of the first listed type it matches.
     */
    public static int getEffectColor(FrameEffect frameEffect) {
        if (frameEffect instanceof XRayEffect) {
            return R.color.effect_x_ray_color;
        }

        if (frameEffect instanceof SoulStuffEffect) {
            return R.color.effect_soulstuff_color;
        }

        if (frameEffect instanceof BlurMirrorEffect) {
            return R.color.effect_blur_mirror_color;
        }

        if (frameEffect instanceof CarouselEffect) {
            return R.color.effect_carousel_color;
        }

        if (frameEffect instanceof TwoMirrorEffect) {
            return R.color.effect_2_mirror_color;
        }

        if (frameEffect instanceof RevealAllEffect) {
            return R.color.effect_reveal_all_color;
        }

        if (frameEffect instanceof FourMirrorEffect) {
            return R.color.effect_4_mirror_color;
        }

        if (frameEffect instanceof GhostTrailEffect) {
            return R.color.effect_ghost_trail_color;
        }

        if (frameEffect instanceof DizzyEffect) {
            return R.color.effect_dizzy_color;
        }

        if (frameEffect instanceof GhostEffect) {
            return R.color.effect_ghost_color;
        }

        if (frameEffect instanceof NineMirrorEffect) {
            return R.color.effect_9_mirror_color;
        }

        if (frameEffect instanceof BlendEffect) {
            return R.color.effect_blend_color;
        }

        if (frameEffect instanceof FlashbackEffect) {
            return R.color.effect_flashback_color;
        }

        // Reached for any unlisted type and also for null, since instanceof is false for null; -1
        // is not a valid color resource id.
        return -1;
    }

    /**
     * Turns an effect's label string resource into a new effect, so the label shown in the UI
     * chooses the effect. Each call returns a new object, except that every blur mirror wraps the
     * same cached filter.
     */
    public static FrameEffect createEffect(@StringRes int effectResId) {
        switch (effectResId) {
            case R.string.effect_2_mirror_text: {
                return new TwoMirrorEffect();
            }
            case R.string.effect_4_mirror_text: {
                return new FourMirrorEffect();
            }
            case R.string.effect_9_mirror_text: {
                return new NineMirrorEffect();
            }
            case R.string.effect_blend_text: {
                return new BlendEffect();
            }
            case R.string.effect_blur_mirror_text: {
                // the blur filter is created once and shared until release()
                if (blurFilter == null) {
                    // The filter is built on the application context, so the cached filter is not
                    // tied to any single screen.
                    blurFilter = new ScaledBlurEffect(FacebookSdk.getApplicationContext(),
                            10.0f,
                            30,
                            0.25f, false);
                }

                // Each call makes a new wrapper around the same filter, so releasing the filter
                // affects every blur mirror made before it.
                return new BlurMirrorEffect(blurFilter);
            }
            case R.string.effect_carousel_text: {
                return new CarouselEffect();
            }
            case R.string.effect_dizzy_text: {
                return new DizzyEffect();
            }
            case R.string.effect_flashback_text: {
                return new FlashbackEffect();
            }
            case R.string.effect_ghost_text: {
                return new GhostEffect();
            }
            case R.string.effect_ghost_trail_text: {
                return new GhostTrailEffect();
            }
            case R.string.effect_reveal_all_text: {
                return new RevealAllEffect();
            }
            case R.string.effect_soulstuff_text: {
                return new SoulStuffEffect();
            }
            case R.string.effect_x_ray_text: {
                return new XRayEffect();
            }
            // An unknown resource id falls back to the X-ray effect, the same as its own label.
            default: {
                return new XRayEffect();
            }
        }
    }

    /**
     * Frees the cached filter and clears the field so the next blur-mirror request makes a new
     * one; effects built earlier still hold the freed filter.
     */
    public static void release() {
        if (blurFilter != null) {
            blurFilter.release();
            blurFilter = null;
        }
    }

    /**
     * Returns a new file path inside the app cache directory, with its parent directories already
     * created, so the caller can write to it directly.
     */
    public static String getCachePath() {
        String rawPath;
        try {
            rawPath = FileUtils.buildFilePath(FileUtils.getCacheDir());
        } catch (StorageException e) {
            // Storage failures are reported and turned into an empty string, so callers get no
            // exception from this method.
            ErrorReporter.report(e);
            return "";
        }

        // Only the parent is created, not the file itself; the boolean result of mkdirs is not
        // checked.
        File cacheDir = new File(rawPath).getParentFile();
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        return rawPath;
    }
}
