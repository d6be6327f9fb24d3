/*
 * Extends the placement row of the ad debug list with a per-group listing: the inherited detail
 * text, then each unit group's debug title and, under it, every unit's partner, id, ecpm and a
 * single load state. A tap does not toggle the placement. For an interstitial or rewarded video it
 * asks AdManager to show that ad for the slot with the "debug" tag, and for any other ad type it
 * flips the banner between shown and hidden.
 */
package com.velsavan.ad.ui.menu;

import android.content.Context;
import android.view.View;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.bo.AdInstanceGroup;
import com.velsavan.ad.model.bo.Placement;

/**
 * A placement row for debugging: every unit group with the load state of each unit. A tap shows
 * the placement's ad (the banner is shown or hidden).
 */
public class DebugPlacementMenuItem extends PlacementMenuItem {

    public DebugPlacementMenuItem(Placement placement) {
        super(placement);
    }

    @Override
    protected String buildDetail() {
        StringBuilder sb = new StringBuilder(super.buildDetail());
        for (AdInstanceGroup group : placement.getAdInstanceGroups()) {
            sb.append("\n[").append(group.getDebugTitle()).append("]");
            for (AdInstance instance : group.getAdInstanceList()) {
                // The checks run in priority order, so a unit that is both showing and ready is
                // reported as showing, and one that is none of the three is idle.
                String state = instance.isShowing() ? "showing" : instance.isReady() ? "ready"
                        : instance.isLoading() ? "loading" : "idle";
                sb.append("\n  ").append(instance.adunit.partner).append(" : ").append(instance.adunit.id)
                        .append(" , ecpm : ").append(instance.adunit.ecpm).append(" - ").append(state);
            }
        }
        return sb.toString();
    }

    @Override
    public void onItemClick(Context context, View view) {
        if ("interstitial".equals(placement.getAdType())) {
            AdManager.getInstance().showInterstitial(placement.getSlot(), "debug");
        } else if ("rewardedVideo".equals(placement.getAdType())) {
            AdManager.getInstance().showRewardedVideo(placement.getSlot(), "debug");
        } else if (AdManager.getInstance().isBannerShown()) {
            AdManager.getInstance().hideBanner();
        } else {
            AdManager.getInstance().showBanner();
        }
    }
}
