/*
 * Renders one ad placement as a two-line row in the debug list and lets a tap toggle it on or off.
 * The title line is built from the placement's slot, alternate, enabled flag and cache counts, and
 * the detail line from its cached ad instances. Both are recomputed from the placement each time
 * the view is filled, so the row reflects current state whenever the list redraws. Subclasses
 * override buildDetail or onItemClick to change either part.
 */
package com.velsavan.ad.ui.menu;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.R;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.bo.Placement;
import com.velsavan.core.ui.listview.ListItem;

/**
 * One placement in the ad debug list: slot, enabled state, cache counts and its cached units.
 * A tap switches a non-default slot on or off.
 */
public class PlacementMenuItem extends ListItem {
    protected final Placement placement;

    public PlacementMenuItem(Placement placement) {
        this.placement = placement;
    }

    public Placement getPlacement() {
        return placement;
    }

    @Override
    protected int getLayout() {
        return R.layout.zad_item_placement;
    }

    protected String buildTitle() {
        // For slot "main" with alternate "backup", enabled, 1 cached, min 1 and max 3, this gives
        // "main -> backup - enabled - cached 1 (min 1, max 3)"; without an alternate the arrow
        // part is empty.
        return String.format("%s%s - %s - cached %d (min %d, max %d)", placement.getSlot(),
                placement.getAlternate() != null ? " -> " + placement.getAlternate() : "",
                placement.isEnabled() ? "enabled" : "disabled",
                placement.getCachedCount(), placement.getMinCacheCount(), placement.getMaxCacheCount());
    }

    protected String buildDetail() {
        StringBuilder sb = new StringBuilder();
        for (AdInstance instance : placement.getAdInstanceArray()) {
            // A newline is added only between units, so an empty array leaves the builder empty
            // and the row shows "no cached ad".
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(instance.adunit.partner).append(" : ").append(instance.adunit.id)
                    .append(" , ecpm : ").append(instance.adunit.ecpm);
        }
        return sb.length() == 0 ? "no cached ad" : sb.toString();
    }

    @Override
    protected void updateViewContent(View convertView) {
        ((TextView) convertView.findViewById(R.id.zad_placement_title)).setText(buildTitle());
        ((TextView) convertView.findViewById(R.id.zad_placement_detail)).setText(buildDetail());
    }

    @Override
    public void onItemClick(Context context, View view) {
        // Default placements cannot be toggled from here; for other placements the new state is
        // the opposite of the current one.
        if (placement.isDefault()) {
            return;
        }
        boolean enable = !placement.isEnabled();
        // Ad types other than interstitial and rewarded video match neither branch, so the tap
        // changes nothing for them.
        if ("interstitial".equals(placement.getAdType())) {
            AdManager.getInstance().setInterstitialEnabled(placement.getSlot(), enable);
        } else if ("rewardedVideo".equals(placement.getAdType())) {
            AdManager.getInstance().setRewardedVideoEnabled(placement.getSlot(), enable);
        }
    }
}
