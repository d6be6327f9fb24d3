/*
 * Lists each provider that has recorded event logs, together with its log count, and lets the user
 * clear all logs or switch recording on and off. All data comes from the debug manager's event log
 * recorder. rebuild reads the recorder again and replaces the adapter. The list therefore changes
 * only when rebuild runs, which happens at view creation and after a clear.
 */
package com.velsavan.tracking.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velsavan.core.ui.ZenListViewAdapter;
import com.velsavan.core.ui.listview.ListItem;
import com.velsavan.tracking.R;
import com.velsavan.tracking.manager.debug.TKDebugEventLogRecorder;
import com.velsavan.tracking.manager.debug.TKDebugManager;
import com.velsavan.tracking.ui.listview.TKEventLogMenuItem;

import java.util.ArrayList;
import java.util.List;

public class TKEventLogMenuFragment extends Fragment {

    ListView mEventLogProvider;
    List<ListItem> mProviderItems;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tk_eventlogmenu, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEventLogProvider = view.findViewById(R.id.list_event_providers);

        view.findViewById(R.id.btn_clear_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The logs are cleared first, so the rebuild that follows shows the emptied
                // recorder.
                TKDebugManager.getInstance().getEventLogRecorder().clearAllEventLogs();
                rebuild();
            }
        });

        CheckBox isEnabledCheckBox = view.findViewById(R.id.cb_is_enabled);
        // The initial state is set before the listener is attached, so setChecked here does not
        // call setEnabled.
        isEnabledCheckBox.setChecked(TKDebugManager.getInstance().getEventLogRecorder().isEnabled());
        isEnabledCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Toggling only changes whether the recorder records. The list is not rebuilt, so
                // counts stay as they were until the next rebuild.
                TKDebugManager.getInstance().getEventLogRecorder().setEnabled(isChecked);
            }
        });

        rebuild();
    }

    /**
     * mProviderItems and the adapter are replaced together, so the click listener's index always
     * refers to the list the adapter is showing.
     */
    void rebuild() {
        mProviderItems = buildEventLogMenuItems();

        mEventLogProvider.setAdapter(new ZenListViewAdapter(mProviderItems, getActivity()));
        mEventLogProvider.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The click is handed to the item at that position, which decides what to do.
                mProviderItems.get(i).onItemClick(getContext(), view);
            }
        });
    }

    List<ListItem> buildEventLogMenuItems() {
        List<ListItem> items = new ArrayList<>();

        TKDebugEventLogRecorder recorder = TKDebugManager.getInstance().getEventLogRecorder();
        // One menu item is made per provider, in the order the recorder returns them, and each
        // count is read at build time.
        List<String> providersWithLogs = recorder.getProviders();
        for (String provider : providersWithLogs) {
            items.add(new TKEventLogMenuItem(provider, recorder.getCountByProvider(provider)));
        }
        return items;
    }
}
