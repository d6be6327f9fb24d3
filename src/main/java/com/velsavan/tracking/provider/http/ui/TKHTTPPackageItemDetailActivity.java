/*
 * Shows one queued package as a list: a section with its name, timestamp and URL, then the common
 * and event parameters expanded as JSON items. The package comes from the launching intent's
 * "args" extra; when that extra is missing the screen closes at once.
 */
package com.velsavan.tracking.provider.http.ui;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.velsavan.core.ui.ZenListViewAdapter;
import com.velsavan.core.ui.listview.BasicInfoItem;
import com.velsavan.core.ui.listview.ListItem;
import com.velsavan.core.ui.listview.SectionItem;
import com.velsavan.tracking.provider.http.R;
import com.velsavan.tracking.provider.http.TKHTTPPackage;

import java.util.ArrayList;
import java.util.List;

public class TKHTTPPackageItemDetailActivity extends AppCompatActivity {

    ListView propertyView;
    TKHTTPPackage pack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tk_httppackagedetail);

        propertyView = findViewById(R.id.list_properties);
        // The package arrives through Java serialization, so its JsonObject fields are null here.
        // getCommonParam and getParam rebuild them from the stored strings.
        pack = (TKHTTPPackage) getIntent().getSerializableExtra("args");
        if(pack == null){
            // The return after finish keeps the list from being built for a missing package.
            finish();
            return;
        }

        List<ListItem> items = buildProperties();
        ZenListViewAdapter adapter = new ZenListViewAdapter(items, this);
        propertyView.setAdapter(adapter);
    }

    /**
     * Returns an empty list when no package is set; otherwise the three basic fields come first,
     * in this order, ahead of the two parameter sections.
     */
    List<ListItem> buildProperties(){
        List<ListItem> items = new ArrayList<>();
        if(pack == null){
            return items;
        }


        items.add(new SectionItem("Basic Items"));
        items.add( new BasicInfoItem("name", pack.getEventName()));
        // Uses Date.toString, so the shown format differs from the one written into the request
        // body.
        items.add( new BasicInfoItem("timestamp", pack.getTimestamp().toString()));
        items.add( new BasicInfoItem("url", pack.getUrl()));

        // Each getter rebuilds its object from the stored string on first use.
        items.addAll( ListItem.createJsonObjectItems("Common Params", pack.getCommonParam()));

        items.addAll( ListItem.createJsonObjectItems("Params", pack.getParam()));

        return items;

    }
}
