/*
 * Builds the SDK debug screen as a plain vertical layout. A "Modules" section holds one button per
 * module registered with ZenModuleManager, each opening that module's debug view, followed by a
 * "User Consent" section generated from the consent object's properties. The rows are built once
 * in onCreate and rebuilt on each UserConsentDataChanged event, delivered on the main thread while
 * the activity is registered on the default EventBus.
 */
package com.velsavan.core.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.velsavan.core.R;
import com.velsavan.core.ZenApp;
import com.velsavan.core.ZenEvents;
import com.velsavan.core.ZenModule;
import com.velsavan.core.ZenModuleManager;
import com.velsavan.core.ui.listview.ButtonItem;
import com.velsavan.core.ui.listview.ListItem;
import com.velsavan.core.ui.listview.SectionItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's debug screen: one button per registered module opening its debug view, then the user
 * consent properties, rebuilt whenever the consent data changes.
 */
public class ZenCoreDebugActivity extends Activity {
    private LinearLayout listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zen_core_debug);
        listView = findViewById(R.id.zen_debug_list);
        rebuild();
        // Registration comes after the first build, so the list already exists before any change
        // event can call rebuild.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here keeps the bus from holding and calling into a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserConsentDataChanged(ZenEvents.UserConsentDataChanged event) {
        rebuild();
    }

    private void rebuild() {
        List<ListItem> items = new ArrayList<>();
        items.add(new SectionItem("Modules"));
        for (final ZenModule module : ZenModuleManager.getInstance().getRegisteredModules()) {
            items.add(new ButtonItem(module.getModuleName() + " " + module.getModuleVersion(), view -> module.showDebugView()));
        }
        items.add(new SectionItem("User Consent"));
        items.addAll(ListItem.createItemsFromProperties(ZenApp.getInstance().getUserConsent().getProperties(), this));
        // all rows at once (the list is short), so every one can be reached by scrolling
        listView.removeAllViews();
        for (ListItem item : items) {
            listView.addView(item.getView(this, null, listView));
        }
    }
}
