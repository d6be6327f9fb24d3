/*
 * Fills one row of the list of queued HTTP tracking packages with the package's event name and raw
 * timestamp. It also sets a click listener that starts TKHTTPPackageItemDetailActivity with the
 * package under the "args" extra.
 */
package com.velsavan.tracking.provider.http.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velsavan.core.ui.listview.ListItem;
import com.velsavan.tracking.provider.http.R;
import com.velsavan.tracking.provider.http.TKHTTPPackage;

/**
 * A queued package: its event name and time; a click opens its details.
 */
public class TKHTTPPackageItem extends ListItem {
    private final TKHTTPPackage pack;

    public TKHTTPPackageItem(TKHTTPPackage pack) {
        this.pack = pack;
    }

    @Override
    protected int getLayout() {
        return R.layout.listitem_tkhttppackage;
    }

    @Override
    protected void updateViewContent(View convertView) {
        ((TextView) convertView.findViewById(R.id.title)).setText(pack.getEventName());
        ((TextView) convertView.findViewById(R.id.detail)).setText(String.valueOf(pack.getTimestamp()));
        // The listener is set again each time the row is filled, so a recycled row view opens the
        // package it currently shows, not an earlier one.
        convertView.setOnClickListener(view -> {
            Intent intent = new Intent(view.getContext(), TKHTTPPackageItemDetailActivity.class);
            // "args" is the key the detail activity has to read to get this package back.
            intent.putExtra("args", pack);
            view.getContext().startActivity(intent);
        });
    }
}
