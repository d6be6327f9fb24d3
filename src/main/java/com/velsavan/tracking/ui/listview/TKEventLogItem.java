/*
 * Shows one recorded event of a tracking provider, with the log's name and raw timestamp. A click
 * navigates through the Navigation component to the event log detail destination, passing the log
 * as the serializable "eventLog" argument.
 */
package com.velsavan.tracking.ui.listview;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.navigation.Navigation;

import com.velsavan.core.ui.listview.ListItem;
import com.velsavan.tracking.R;
import com.velsavan.tracking.manager.debug.TKDebugEventLog;

/**
 * One recorded event of a provider; a click opens its details.
 */
public class TKEventLogItem extends ListItem {
    private final TKDebugEventLog eventLog;

    public TKEventLogItem(TKDebugEventLog eventLog) {
        this.eventLog = eventLog;
    }

    @Override
    protected int getLayout() {
        return R.layout.listitem_tkeventlogitem;
    }

    @Override
    protected void updateViewContent(View convertView) {
        ((TextView) convertView.findViewById(R.id.title)).setText(eventLog.getName());
        ((TextView) convertView.findViewById(R.id.detail)).setText(String.valueOf(eventLog.getTimestamp()));
    }

    /**
     * The controller is found from the clicked view, so the row must sit inside a NavHost;
     * otherwise findNavController throws IllegalStateException.
     */
    @Override
    public void onItemClick(Context context, View view) {
        Bundle args = new Bundle();
        // "eventLog" is the key the detail destination has to read to get the log back.
        args.putSerializable("eventLog", eventLog);
        Navigation.findNavController(view).navigate(R.id.tk_eventlogdetail_dest, args);
    }
}
