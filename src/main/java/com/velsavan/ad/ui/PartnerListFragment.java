/*
 * Shows the partner manager's debug partner list as generic list items, converted by ListItem and
 * rendered through ZenListViewAdapter.
 */
package com.velsavan.ad.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.R;
import com.velsavan.core.ui.ZenListViewAdapter;
import com.velsavan.core.ui.listview.ListItem;

public class PartnerListFragment extends Fragment {
    ListView partnerListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_zen_ad_partnerlist, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        partnerListView = view.findViewById(R.id.partner_listview);
        // The items are built once, when the view is created. Later changes to the partner data
        // appear only after the view is recreated.
        partnerListView.setAdapter(new ZenListViewAdapter(ListItem.createItemsFromProperties(AdManager.getInstance().getPartnerManager().getDebugPartnerList(), getActivity()), getContext()));
    }
}
