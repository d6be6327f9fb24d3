/*
 * Builds the flat list for an ad slot menu from the AdManager singleton. The list has a header
 * item for each slot type, and each header is followed by that type's placements. One flag picks
 * the item class for every placement, so the list holds either all debug items or all plain items.
 */
package com.velsavan.ad.ui;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.model.bo.Placement;
import com.velsavan.ad.ui.menu.DebugPlacementMenuItem;
import com.velsavan.ad.ui.menu.PlacementMenuItem;
import com.velsavan.ad.ui.menu.SlotHeaderMenuItem;
import com.velsavan.core.ui.listview.ListItem;

import java.util.ArrayList;
import java.util.List;

public class AdDebugUIUtils {
    /**
     * Headers are always added, in the order interstitial, rewarded video, banner. A missing
     * manager leaves its header with nothing under it, so with all three managers absent the list
     * holds exactly three headers.
     */
    public static List<ListItem> buildAdSlotMenuList(boolean isDebugging) {
        List<ListItem> slotList = new ArrayList<>();

        // interstitial
        slotList.add(new SlotHeaderMenuItem("interstitial"));
        if (AdManager.getInstance().getInterstitialManager() != null) {
            for (Placement pm : AdManager.getInstance().getInterstitialManager().getPlacementsArray()) {
                if(isDebugging) {
                    slotList.add(new DebugPlacementMenuItem(pm));
                } else {
                    slotList.add(new PlacementMenuItem(pm));
                }

            }
        }

        // rewarded video
        slotList.add(new SlotHeaderMenuItem("rewardedVideo"));
        if (AdManager.getInstance().getRewardedVideoManager() != null) {
            for (Placement pm : AdManager.getInstance().getRewardedVideoManager().getPlacementsArray()) {
                if(isDebugging) {
                    slotList.add(new DebugPlacementMenuItem(pm));
                } else {
                    slotList.add(new PlacementMenuItem(pm));
                }
            }
        }

        // banner

        slotList.add(new SlotHeaderMenuItem("banner"));
        // Banner exposes a single placement rather than an array, so it adds at most one item, and
        // none when the manager or its placement is null.
        if(AdManager.getInstance().getBannerManager()!= null && AdManager.getInstance().getBannerManager().getPlacement()!=null) {
            if(isDebugging) {
                slotList.add(new DebugPlacementMenuItem(AdManager.getInstance().getBannerManager().getPlacement()));
            } else {
                slotList.add(new PlacementMenuItem(AdManager.getInstance().getBannerManager().getPlacement()));
            }
        }

        return slotList;
    }
}
