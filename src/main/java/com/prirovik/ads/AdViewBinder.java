package com.prirovik.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.velsavan.ad.AdListener;
import com.velsavan.ad.common.AdConstant;

/**
 * Fills a native ad slot of a screen. The ad layer serves interstitials, rewarded videos and
 * banners but no native ads, so the slot is emptied and hidden, and the listener (may be null) is
 * told the native slot could not open.
 */
public class AdViewBinder {

    public static void loadNativeAd(Activity activity, ViewGroup container, AdListener listener) {
        if (container != null) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
        }
        if (listener != null) {
            listener.onAdOpenFailed(AdConstant.AD_PARTNER_DEFAULT, AdConstant.AD_TYPE_NATIVE);
        }
    }
}
