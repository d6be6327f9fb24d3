/*
 * Debug screen that switches one area between a slot list and a fragment container. The list is
 * rebuilt from AdDebugUIUtils in onStart, after each item click and on each
 * RefreshDebugViewMessage received while the screen is started. The onShow methods swap in the
 * partner or auto-test fragment or go back to the list. onBlockPartner opens the blocking screen
 * and onClose finishes.
 */
package com.velsavan.ad.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.R;
import com.velsavan.ad.message.RefreshDebugViewMessage;
import com.velsavan.core.ui.ZenListViewAdapter;
import com.velsavan.core.ui.listview.ListItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * The ad layer's debug screen (AdManager.showDebugView): the placements of every ad type with
 * their cached units, redrawn on RefreshDebugViewMessage, and the way to the partner switches,
 * the partner blocking list and the auto tests.
 */
public class ZenAdDebugActivity extends AppCompatActivity {
    private ListView slotListView;
    private View fragmentContainer;
    /**
     * Maps a clicked position to the ListItem the current adapter shows; each refresh replaces it.
     */
    private List<ListItem> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zen_ad_debug);
        slotListView = findViewById(R.id.zad_debug_slot_list);
        fragmentContainer = findViewById(R.id.zad_debug_fragment_container);
        slotListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list is rebuilt after every click so the item's effect shows at once.
                items.get(position).onItemClick(ZenAdDebugActivity.this, view);
                refreshSlotList();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // EventBus throws when an object registers twice, hence the check. The matching unregister
        // in onStop means refresh messages are handled only while the screen is started.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        refreshSlotList();
    }

    @Override
    protected void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    /**
     * MAIN mode delivers the message on the main thread, which touching the ListView requires,
     * whatever thread posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshDebugView(RefreshDebugViewMessage message) {
        refreshSlotList();
    }

    public ListView getSlotListView() {
        return slotListView;
    }

    private void refreshSlotList() {
        // Debug-only details are requested outside production builds.
        items = AdDebugUIUtils.buildAdSlotMenuList(!AdManager.isProduction());
        slotListView.setAdapter(new ZenListViewAdapter(items, this));
    }

    private void showFragment(Fragment fragment) {
        slotListView.setVisibility(View.GONE);
        fragmentContainer.setVisibility(View.VISIBLE);
        // commitNow applies the swap synchronously, so the fragment is in place when this returns.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.zad_debug_fragment_container, fragment)
                .commitNow();
    }

    public void onShowSlots(View v) {
        // Removes whatever fragment is shown; with none, only the visibility is switched back.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.zad_debug_fragment_container);
        if (current != null) {
            getSupportFragmentManager().beginTransaction().remove(current).commitNow();
        }
        fragmentContainer.setVisibility(View.GONE);
        slotListView.setVisibility(View.VISIBLE);
        refreshSlotList();
    }

    public void onShowPartners(View v) {
        showFragment(new PartnerListFragment());
    }

    public void onShowAutoTest(View v) {
        showFragment(new ZenAdAutoTestFragment());
    }

    public void onBlockPartner(View v) {
        startActivity(new Intent(this, BlockPartnerActivity.class));
    }

    public void onClose(View v) {
        finish();
    }
}
