/*
 * One row of the event log menu. It shows a provider name and its log count, and its view button
 * navigates to the event log list destination, passing the provider under the argument key
 * "provider".
 */
package com.velsavan.tracking.ui.listview;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.navigation.Navigation;

import com.velsavan.core.ui.listview.ListItem;
import com.velsavan.tracking.R;

public class TKEventLogMenuItem extends ListItem {

    /**
     * Both fields are fixed at construction, so the count is a snapshot taken when the menu was
     * built.
     */
    String provider;
    int count;

    public TKEventLogMenuItem(String provider, int count) {
        this.provider = provider;
        this.count = count;
    }

    @Override
    protected int getLayout() {
        return R.layout.listitem_tkeventlogmenuitem;
    }

    @Override
    protected void updateViewContent(View convertView) {
        ((TextView)convertView.findViewById(R.id.title)).setText(provider);
        ((TextView)convertView.findViewById(R.id.detail)).setText(String.valueOf(count));

        ((Button)convertView.findViewById(R.id.btn_view)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                args.putString("provider", provider);
                // findNavController looks up the view's parents for a NavController, so this row
                // must be shown inside a navigation host.
                Navigation.findNavController(view).navigate(R.id.tk_eventloglist_dest, args);
            }
        });
    }
}
