/*
 * Shows the partner manager's partners in a list. A tap flips that partner's debug switch, keyed
 * by partner name, and then redraws the list so each row reads the switch state again.
 */
package com.velsavan.ad.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.R;
import com.velsavan.ad.partner.PartnerInstance;

public class BlockPartnerActivity extends AppCompatActivity {
    private ListView listView;
    private PartnerListAdapter adapter;
    /**
     * The listener is built before onCreate runs but reads adapter only when an item is clicked,
     * by which time onCreate has assigned it.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            PartnerInstance item = adapter.getItem(position);
            AdManager.getInstance().getPartnerManager().getPartnerDebugSwitch().flipSwitchState(item.getPartnerName());
            // The adapter reads the switch state inside getView, so notifying it is enough. The
            // partner list itself is not reloaded.
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_partner);

        listView = findViewById(R.id.partner_list_view);
        adapter = new PartnerListAdapter(this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(itemClickListener);
    }

    public void onClose(View v) {
        finish();
    }
}
