/*
 * Lists the packages waiting to be sent, with their count, and refreshes while open. On creation
 * it takes a snapshot from the handler and then registers with the EventBus. Each queue-change
 * event replaces the list with that event's snapshot and rebuilds the view on the main thread.
 * onDestroy removes the registration so the destroyed screen stops receiving events.
 */
package com.velsavan.tracking.provider.http.ui;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velsavan.core.ui.ZenListViewAdapter;
import com.velsavan.core.ui.listview.ListItem;
import com.velsavan.tracking.provider.http.R;
import com.velsavan.tracking.provider.http.TKHTTPPackage;
import com.velsavan.tracking.provider.http.TKHTTPPackageHandler;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TKHTTPPackageQueueActivity extends AppCompatActivity {
    ListView httpPackageQueueView;
    List<TKHTTPPackage> httpPackageList;
    TextView packCountTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tk_httppackagequeue);

        packCountTextView = findViewById(R.id.pack_count);

        httpPackageList = TKHTTPPackageHandler.getInstance().getHTTPPackageCopy();
        rebuild();

        // The isRegistered check matters because EventBus throws when the same subscriber
        // registers twice.
        if ( !EventBus.getDefault().isRegistered( this ) ) {
            EventBus.getDefault().register( this );
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if ( EventBus.getDefault().isRegistered( this ) ) {
            EventBus.getDefault().unregister( this );
        }
    }

    private void rebuild() {
        // Looks up the list view and sets a new adapter on every rebuild rather than updating the
        // existing one.
        httpPackageQueueView = findViewById(R.id.list_http_package_queue);
        ZenListViewAdapter adapter = new ZenListViewAdapter(rebuildItems(), this);
        httpPackageQueueView.setAdapter(adapter);
        if(httpPackageList != null){
            packCountTextView.setText(String.valueOf(httpPackageList.size()));
        } else {
            packCountTextView.setText("0");
        }
    }

    /**
     * MAIN mode delivers on the UI thread, which is needed because the sender thread posts these
     * events.
     */
    @Subscribe( threadMode = ThreadMode.MAIN )
    public void onHTTPPackageSent( TKHTTPPackageHandler.HTTPPackageQueueChangedEvent event ) {
        // The event's list is already a copy, so later queue changes do not alter it.
        httpPackageList = event.getPackageList();
        rebuild();
    }

    List<ListItem> rebuildItems() {
        List<ListItem> items = new ArrayList<>();

        // Null or empty gives an empty adapter; rebuild sets the count text separately.
        if(httpPackageList == null || httpPackageList.isEmpty()){
            return items;
        }

        for(TKHTTPPackage pack: httpPackageList){
            items.add( new TKHTTPPackageItem(pack));
        }

        return items;
    }

}
