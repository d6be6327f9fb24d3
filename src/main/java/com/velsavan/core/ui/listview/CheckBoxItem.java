/*
 * A labelled checkbox row that remembers the user's last choice and passes each change to an
 * optional callable. The view is filled from the stored state, and the change listener writes the
 * new state back before calling out.
 */
package com.velsavan.core.ui.listview;

import android.view.View;
import android.widget.CheckBox;

import com.velsavan.core.LogTool;
import com.velsavan.core.R;
import com.velsavan.core.ui.ZenCallable;

/**
 * A labelled checkbox; each change is handed to the callable with the box and its new state.
 */
public class CheckBoxItem extends ListItem {
    private final String text;
    /**
     * Not final because the listener writes the user's choice back, so refilling a recycled view
     * shows the latest state, not the initial one.
     */
    private boolean checked;
    private final ZenCallable<View, Boolean> callable;

    public CheckBoxItem(String text, boolean checked, ZenCallable<View, Boolean> callable) {
        this.text = text;
        this.checked = checked;
        this.callable = callable;
    }

    @Override
    protected int getLayout() {
        return R.layout.zen_listitem_checkbox;
    }

    @Override
    protected void updateViewContent(View convertView) {
        CheckBox checkBox = convertView.findViewById(R.id.zen_item_checkbox);
        // The old listener is removed first so that the setChecked below does not report a
        // programmatic update as a change and call the callable.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setText(text);
        checkBox.setChecked(checked);
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            checked = isChecked;
            if (callable == null) {
                return;
            }
            try {
                // Exceptions from the callable are logged and swallowed, so a failing action does
                // not escape the click handler.
                callable.call(buttonView, isChecked);
            } catch (Exception e) {
                LogTool.e("ZEN:", "checkbox %s failed: %s", text, String.valueOf(e));
            }
        });
    }
}
