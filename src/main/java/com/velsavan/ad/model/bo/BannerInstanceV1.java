package com.velsavan.ad.model.bo;

import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.po.Adunit;

/**
 * Banner for the v1 "banner" config, shown by BannerManagerV1. Loads start at once.
 */
public abstract class BannerInstanceV1 extends BannerInstance {

    protected BannerInstanceV1(Adunit adunit, AdInstanceListener listener) {
        super(adunit, listener);
    }

    @Override
    protected void checkAndCacheImpl() {
        cache();
    }

    @Override
    protected boolean showImpl() {
        return attachBanner();
    }
}
