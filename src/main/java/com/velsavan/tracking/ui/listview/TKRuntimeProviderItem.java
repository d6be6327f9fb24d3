/*
 * One row of the runtime provider list. It shows a provider's name and SDK version, plus a detail
 * button that opens the provider's own debug view when it has one.
 */
package com.velsavan.tracking.ui.listview;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velsavan.core.ui.listview.ListItem;
import com.velsavan.tracking.R;
import com.velsavan.tracking.model.bo.TKProvider;

public class TKRuntimeProviderItem extends ListItem {

    /**
     * The provider is read on every bind, so the name, version and debug-view state shown are
     * current as of that bind.
     */
    TKProvider provider;

    public TKRuntimeProviderItem(TKProvider provider) {
        this.provider = provider;
    }

    @Override
    protected int getLayout() {
        return R.layout.listitem_tkruntimeprovider;
    }

    @Override
    protected void updateViewContent(View convertView) {
        TextView providerNameText = convertView.findViewById(R.id.provider_name);
        TextView providerVerText = convertView.findViewById(R.id.provider_sdk_version);

        providerNameText.setText(provider.getProviderName());
        providerVerText.setText(provider.getSDKVersion());

        Button detailBtn = convertView.findViewById(R.id.btn_detail);
        // Acts only when the layout has the button. The button is shown with a listener when the
        // provider has a debug view, otherwise it is hidden and its listener cleared.
        if (detailBtn != null && !provider.hasDebugView()) {
            // INVISIBLE keeps the button's space, so rows stay aligned. Clearing the listener
            // matters because list rows can be reused, and a row last bound to a provider with a
            // debug view would otherwise keep that provider's listener.
            detailBtn.setVisibility(View.INVISIBLE);
            detailBtn.setOnClickListener(null);
        } else if (detailBtn != null) {
            detailBtn.setVisibility(View.VISIBLE);
            // A new listener is attached on each bind, so the button always opens the debug view
            // of the provider bound last.
            detailBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    provider.showDebugView(view.getContext());
                }
            });
        }
    }
}
