/*
 * Builds a debug screen of events that can be sent by hand. A "Standard Events" section lists
 * every name from TKUtils. A "Registered Events" section follows with the event dispatcher's
 * registered names in sorted order, leaving out any name already in the first section. Each name
 * becomes a TKTestEventItem; the list is built once when the view is created.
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
import com.velsavan.core.ui.listview.SectionItem;
import com.velsavan.tracking.R;
import com.velsavan.tracking.manager.TKManager;
import com.velsavan.tracking.ui.listview.TKTestEventItem;
import com.velsavan.tracking.utils.TKUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One send button per standard event and per event of the tracking config.
 */
public class TKTestEventFragment extends Fragment {

    ListView mTestEventView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the layout attributes on the inflated root are not applied.
        return inflater.inflate(R.layout.fragment_tk_testevent, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTestEventView = view.findViewById(R.id.list_test_events);
        mTestEventView.setAdapter(new ZenListViewAdapter(buildTestEventItems(), getActivity()));
    }

    List<ListItem> buildTestEventItems() {
        List<ListItem> items = new ArrayList<>();
        items.add(new SectionItem("Standard Events"));
        for (String name : TKUtils.getAllStandardEvents()) {
            items.add(new TKTestEventItem(name));
        }
        items.add(new SectionItem("Registered Events"));
        // Without a dispatcher, the second section shows only its header.
        if (TKManager.getInstance().getEventDispatcher() != null) {
            List<String> names = TKManager.getInstance().getEventDispatcher().getRegisteredEvents();
            // Sorts the returned list in place using String's natural order, which is
            // case-sensitive, e.g. "Zeta" comes before "alpha".
            Collections.sort(names);
            for (String name : names) {
                // A registered name that is also standard is skipped, so it appears once, in the
                // first section.
                if (!TKUtils.getAllStandardEvents().contains(name)) {
                    items.add(new TKTestEventItem(name));
                }
            }
        }
        return items;
    }
}
