/*
 * Declares the banner operations AdBannerManager forwards to: init with that manager first, then
 * cache, show with an offset and activity, hide, and report state, height and debug text.
 */
package com.velsavan.ad.manager.banner;

import android.app.Activity;

import com.velsavan.ad.manager.AdBannerManager;
import com.velsavan.ad.model.bo.Placement;

/**
 * The banner logic AdBannerManager delegates to (v1 or v2 config).
 */
public interface BannerController {
    void init(AdBannerManager manager);

    Placement getPlacement();

    boolean isFullWidth();

    void cache();

    void showBanner(int offset, Activity activity);

    void hideBanner();

    boolean isShown();

    boolean isShowing();

    float getBannerHeight();

    String getAdInfo();
}
