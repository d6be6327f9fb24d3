/*
 * A header row showing one title, used to split a debug list into sections.
 */
package com.velsavan.core.ui.listview;

import android.view.View;
import android.widget.TextView;

import com.velsavan.core.R;

/**
 * A section header row.
 */
public class SectionItem extends ListItem {
    private final String title;

    public SectionItem(String title) {
        this.title = title;
    }

    @Override
    protected int getLayout() {
        return R.layout.zen_listitem_section;
    }

    @Override
    protected void updateViewContent(View convertView) {
        ((TextView) convertView.findViewById(R.id.zen_item_title)).setText(title);
    }
}
