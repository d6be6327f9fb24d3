/*
 * A debug-list row with one button whose label and click listener are set each time the view is
 * filled.
 */
package com.velsavan.core.ui.listview;

import android.view.View;
import android.widget.Button;

import com.velsavan.core.R;

/**
 * A row holding one button.
 */
public class ButtonItem extends ListItem {
    private final String text;
    private final View.OnClickListener listener;

    public ButtonItem(String text, View.OnClickListener listener) {
        this.text = text;
        this.listener = listener;
    }

    @Override
    protected int getLayout() {
        return R.layout.zen_listitem_button;
    }

    @Override
    protected void updateViewContent(View convertView) {
        Button button = convertView.findViewById(R.id.zen_item_button);
        button.setText(text);
        // Setting the listener on every fill replaces any listener left by the item that used a
        // recycled view before.
        button.setOnClickListener(listener);
    }
}
