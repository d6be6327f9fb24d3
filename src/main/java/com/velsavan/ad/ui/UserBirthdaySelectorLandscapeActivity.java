package com.velsavan.ad.ui;

import android.os.Bundle;

/**
 * The full-screen birthday selector for landscape apps (the manifest fixes its orientation); its
 * tracking events say isLandscape=true.
 */
public class UserBirthdaySelectorLandscapeActivity extends UserBirthdaySelectorPortraitActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLandscape = true;
    }
}
