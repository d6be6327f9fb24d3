/*
 * Shows a preloaded cross-promotion page. On create it reads the "url" extra, takes the shared
 * PromoWebCache and attaches the cached page into the cp_container view. On destroy it detaches
 * the page again, so the same cached view can be shown later.
 */
package com.velsavan.crosspromote;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.velsavan.ad.R;
import com.velsavan.crosspromote.web.PromoWebCache;

/**
 *  Activity of cross promote web page
 */

public class CrossPromoteActivity extends AppCompatActivity {

    private static final String logTag = "ZAD:" + CrossPromoteActivity.class.getSimpleName();
    private String url;

    private PromoWebCache promoCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cross_promote);

        url = getIntent().getExtras().getString("url");
        promoCache = PromoWebCache.getInstance(getApplicationContext());
        // If the page for this url has not finished loading, show returns false and the container
        // stays empty.
        promoCache.show(url, findContainer());
    }

    ViewGroup findContainer() {
        return findViewById(R.id.cp_container);
    }

    public void onClose(View v){
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdLogger.debug(logTag,"onStart");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        promoCache.release(findContainer());
    }
}
