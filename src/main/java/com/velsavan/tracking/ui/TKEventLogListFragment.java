/*
 * Shows the debug event logs of one tracking provider, named by the "provider" argument and taken
 * from TKDebugManager's event log recorder, in reverse of the recorder's order. mLogItems backs
 * both the adapter and the item click listener. So the first fill and the clear button each
 * replace the list together with a new adapter, keeping the two in step.
 */
package com.velsavan.tracking.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velsavan.core.ui.ZenListViewAdapter;
import com.velsavan.core.ui.listview.ListItem;
import com.velsavan.tracking.R;
import com.velsavan.tracking.manager.debug.TKDebugEventLog;
import com.velsavan.tracking.manager.debug.TKDebugManager;
import com.velsavan.tracking.ui.listview.TKEventLogItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The event logs recorded for the provider of the "provider" argument, newest first, with a
 * button that clears them.
 */
public class TKEventLogListFragment extends Fragment {

    ListView mEventLogView;
    List<ListItem> mLogItems;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the layout attributes on the inflated root are not applied.
        return inflater.inflate(R.layout.fragment_tk_eventloglist, null);
    }

    String getProvider() {
        // Without arguments the provider is null, and that null is what reaches the recorder.
        return getArguments() == null ? null : getArguments().getString("provider");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEventLogView = view.findViewById(R.id.list_event_logs);
        view.findViewById(R.id.btn_clear_all).setOnClickListener(v -> {
            TKDebugManager.getInstance().getEventLogRecorder().clearEventLogByProvider(getProvider());
            // A new empty list and a new adapter are installed together, so a later click looks up
            // the same list the adapter now shows.
            mLogItems = new ArrayList<>();
            mEventLogView.setAdapter(new ZenListViewAdapter(mLogItems, getActivity()));
        });
        mLogItems = buildLogItems();
        mEventLogView.setAdapter(new ZenListViewAdapter(mLogItems, getActivity()));
        // mLogItems is read at click time, so position i always indexes the list the current
        // adapter displays.
        mEventLogView.setOnItemClickListener((adapterView, itemView, i, l) -> mLogItems.get(i).onItemClick(getContext(), itemView));
    }

    List<ListItem> buildLogItems() {
        List<ListItem> items = new ArrayList<>();
        // The recorder's list is copied, so the loop reads a fixed snapshot even if the recorder
        // changes meanwhile.
        List<TKDebugEventLog> logs = new ArrayList<>(TKDebugManager.getInstance().getEventLogRecorder().getEventLogByProvider(getProvider()));
        // Walking backwards reverses the recorder's order, e.g. logs [a, b, c] become rows c, b,
        // a.
        for (int i = logs.size() - 1; i >= 0; i--) {
            items.add(new TKEventLogItem(logs.get(i)));
        }
        return items;
    }
}
