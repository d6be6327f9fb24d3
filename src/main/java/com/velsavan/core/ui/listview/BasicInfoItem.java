/*
 * A key/value row in the debug list.
 */
package com.velsavan.core.ui.listview;

import android.view.View;
import android.widget.TextView;

import com.velsavan.core.R;

/**
 * A key and its value.
 */
public class BasicInfoItem extends ListItem {
    private final String key;
    private final String value;

    public BasicInfoItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    protected int getLayout() {
        return R.layout.zen_listitem_basicinfo;
    }

    /**
     * A null value is displayed as the text "null" rather than as an empty field.
     */
    @Override
    protected void updateViewContent(View convertView) {
        ((TextView) convertView.findViewById(R.id.zen_item_title)).setText(key);
        ((TextView) convertView.findViewById(R.id.zen_item_value)).setText(value == null ? "null" : value);
    }
}
