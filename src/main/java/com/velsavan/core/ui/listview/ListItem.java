package com.velsavan.core.ui.listview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velsavan.core.LogTool;
import com.velsavan.core.ui.ZenCallable;
import com.velsavan.core.ui.ZenListProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One row of a debug list: its layout, and how it fills that layout.
 */
public abstract class ListItem {

    protected abstract int getLayout();

    protected abstract void updateViewContent(View convertView);

    /** Called when the row itself is clicked in a list that forwards item clicks. */
    public void onItemClick(Context context, View view) {
    }

    /**
     * A recycled view is reused only when it was inflated from this item's layout.
     */
    public View getView(Context context, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null || !Integer.valueOf(getLayout()).equals(view.getTag())) {
            view = LayoutInflater.from(context).inflate(getLayout(), parent, false);
            view.setTag(getLayout());
        }
        updateViewContent(view);
        return view;
    }

    /**
     * A section titled title, then one row per member of the object (nested values as JSON text).
     */
    public static List<ListItem> createJsonObjectItems(String title, JsonObject jsonObject) {
        List<ListItem> items = new ArrayList<>();
        items.add(new SectionItem(title));
        if (jsonObject == null) {
            return items;
        }
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
            JsonElement value = entry.getValue();
            String text = value.isJsonPrimitive() ? value.getAsString() : value.toString();
            items.add(new BasicInfoItem(entry.getKey(), text));
        }
        return items;
    }

    /**
     * Info properties become key/value rows; a button property a description row plus its button,
     * which calls the property with the clicked view and activity; a switch property a checkbox.
     */
    @SuppressWarnings("unchecked")
    public static List<ListItem> createItemsFromProperties(List<ZenListProperty> properties, final Activity activity) {
        List<ListItem> items = new ArrayList<>();
        for (final ZenListProperty property : properties) {
            switch (property.getType()) {
                case Button:
                    if (property.getValue() != null) {
                        items.add(new BasicInfoItem(property.getName(), property.getValue()));
                        items.add(new ButtonItem(property.getButtonText(), view -> callProperty(property, view, activity)));
                    } else {
                        items.add(new ButtonItem(property.getName() + ": " + property.getButtonText(),
                                view -> callProperty(property, view, activity)));
                    }
                    break;
                case Switch:
                    String label = property.getValue() == null ? property.getName()
                            : property.getName() + " (" + property.getValue() + ")";
                    items.add(new CheckBoxItem(label, property.isChecked(), property.getCallable()));
                    break;
                default:
                    items.add(new BasicInfoItem(property.getName(), property.getValue()));
                    break;
            }
        }
        return items;
    }

    @SuppressWarnings("unchecked")
    private static void callProperty(ZenListProperty property, View view, Activity activity) {
        ZenCallable callable = property.getCallable();
        if (callable == null) {
            return;
        }
        try {
            callable.call(view, activity);
        } catch (Exception e) {
            LogTool.e("ZEN:", "property %s failed: %s", property.getName(), String.valueOf(e));
        }
    }
}
