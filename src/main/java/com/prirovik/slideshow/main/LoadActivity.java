package com.prirovik.slideshow.main;

import android.os.Bundle;

import com.prirovik.ads.SlideshowAdCustomizer;
import com.prirovik.slideshow.R;
import com.quatatro.common.BaseAppCompatActivity;
import com.velsavan.ad.AdManager;

/**
 * The home screen: the entries to the app's two ways of making a video.
 */
public class LoadActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load);
        AdManager.getInstance().init(this, false, new SlideshowAdCustomizer());
        AdManager.getInstance().setAdTypeEnabled("interstitial", true);
    }
}
