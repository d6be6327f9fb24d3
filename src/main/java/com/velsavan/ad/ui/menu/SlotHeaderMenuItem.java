/*
 * A header row for one ad type in the ad debug list, showing the type string and whether AdManager
 * reports that type as enabled.
 */
package com.velsavan.ad.ui.menu;

import android.view.View;
import android.widget.TextView;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.R;
import com.velsavan.core.ui.listview.ListItem;

/**
 * Section header of the ad debug list: the ad type and whether it is enabled.
 */
public class SlotHeaderMenuItem extends ListItem {
    private final String adType;

    public SlotHeaderMenuItem(String adType) {
        this.adType = adType;
    }

    @Override
    protected int getLayout() {
        return R.layout.zad_item_slot_header;
    }

    @Override
    protected void updateViewContent(View convertView) {
        TextView title = convertView.findViewById(R.id.zad_slot_header_title);
        // The enabled state is read from AdManager on every fill, so a redraw shows the current
        // value, for example "interstitial - disabled".
        title.setText(String.format("%s - %s", adType,
                AdManager.getInstance().isAdTypeEnabled(adType) ? "enabled" : "disabled"));
    }
}
