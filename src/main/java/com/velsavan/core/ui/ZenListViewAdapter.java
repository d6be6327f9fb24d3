/*
 * Adapts a list of ListItem rows to a ListView, delegating each view to its item so rows with
 * different layouts can share one list.
 */
package com.velsavan.core.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velsavan.core.ui.listview.ListItem;

import java.util.List;

/**
 * ListView adapter over ListItems: each item inflates its own layout and fills it.
 */
public class ZenListViewAdapter extends BaseAdapter {
    private final List<ListItem> items;
    private final Context context;

    public ZenListViewAdapter(List<ListItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItem and getView then receive no positions to look up.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id follows the position, not the item, when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item decides whether convertView can be reused by comparing its layout tag.
        return items.get(position).getView(context, convertView, parent);
    }
}
