/*
 * Shows one recorded event log as a sectioned list. The log is read from the fragment arguments
 * under the key "eventLog". Its basic properties become name and value rows, and its three
 * parameter objects are expanded into titled sections by ListItem.createJsonObjectItems. The list
 * is built once, when the view is created.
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

import com.google.gson.JsonObject;
import com.velsavan.core.ui.ZenListViewAdapter;
import com.velsavan.core.ui.listview.BasicInfoItem;
import com.velsavan.core.ui.listview.ListItem;
import com.velsavan.core.ui.listview.SectionItem;
import com.velsavan.tracking.R;
import com.velsavan.tracking.manager.debug.TKDebugEventLog;

import java.util.ArrayList;
import java.util.List;

public class TKEventLogItemDetailFragment extends Fragment {

    ListView mItemDetailPropsView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tk_eventlogdetail, null);
    }

    TKDebugEventLog getDebugEventLog() {
        // getArguments must be non-null. If the "eventLog" entry is absent, the cast yields null,
        // and buildDetailItems turns that into an empty list.
        return (TKDebugEventLog)this.getArguments().getSerializable("eventLog");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mItemDetailPropsView = view.findViewById(R.id.list_properties);
        mItemDetailPropsView.setAdapter(new ZenListViewAdapter(buildDetailItems(), getContext()));
    }

    List<ListItem> buildDetailItems() {
        List<ListItem> detailItems = new ArrayList<>();
        TKDebugEventLog log = getDebugEventLog();
        // A missing log gives an empty list rather than an error.
        if (log == null) {
            return detailItems;
        }

        detailItems.add(new SectionItem("Basic Props"));

        detailItems.add(new BasicInfoItem("name", log.getName()));
        detailItems.add(new BasicInfoItem("provider", log.getProvider()));
        // The timestamp must be non-null here, because toString is called on it directly.
        detailItems.add(new BasicInfoItem("timestamp", log.getTimestamp().toString()));

        if (log.getModel() != null) {
            // The event token row appears only when the provider string is exactly "adjust".
            // getProvider must also be non-null whenever a model exists.
            if (log.getProvider().equals("adjust")) {
                detailItems.add(new BasicInfoItem("eventToken", log.getModel().eventToken));
            }
        }

        // The level row appears for every log that has a model, whatever its provider.
        if (log.getModel() != null) {
            detailItems.add(new BasicInfoItem("level", String.valueOf(log.getModel().level)));
        }

        // The sections always follow this fixed order: standard params, then params, then common
        // params.
        detailItems.addAll(appendJsonObjectItems("Standard Params", log.getStandardParams()));
        detailItems.addAll(appendJsonObjectItems("Params", log.getParams()));
        detailItems.addAll(appendJsonObjectItems("Common Params", log.getCommonParams()));
        return detailItems;
    }

    private List<ListItem> appendJsonObjectItems(String title, JsonObject jsonObject) {
        return ListItem.createJsonObjectItems(title, jsonObject);
    }
}
