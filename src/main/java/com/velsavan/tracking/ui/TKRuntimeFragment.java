/*
 * Lists every provider registered with the provider manager, one TKRuntimeProviderItem row per
 * provider. The items are built once, when the view is created, and a row click is passed to the
 * item at that position.
 */
package com.velsavan.tracking.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velsavan.core.ui.ZenListViewAdapter;
import com.velsavan.core.ui.listview.ListItem;
import com.velsavan.tracking.R;
import com.velsavan.tracking.manager.TKProviderManager;
import com.velsavan.tracking.model.bo.TKProvider;
import com.velsavan.tracking.ui.listview.TKRuntimeProviderItem;

import java.util.ArrayList;
import java.util.List;

public class TKRuntimeFragment extends Fragment {

    ListView mProviderListView;
    List<ListItem> mProviderItems;
    ZenListViewAdapter mAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tk_runtime, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mProviderListView = view.findViewById(R.id.provider_list);
        // This is a snapshot of the list at this moment. Providers registered later do not appear
        // until the view is created again.
        mProviderItems = buildProviderItems();

        mAdapter = new ZenListViewAdapter(mProviderItems, getActivity());
        mProviderListView.setAdapter(mAdapter);
        mProviderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // mProviderItems is the same list given to the adapter, so position i always
                // matches the row that was clicked.
                mProviderItems.get(i).onItemClick(getContext(), view);
            }
        });
    }

    List<ListItem> buildProviderItems() {
        List<ListItem> items = new ArrayList<>();

        List<TKProvider> providers = TKProviderManager.getInstance().getRegisteredProviders();
        for (TKProvider provider : providers) {
            items.add(new TKRuntimeProviderItem(provider));
        }

        return items;
    }
}
