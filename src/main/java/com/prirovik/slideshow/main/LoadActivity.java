package com.prirovik.slideshow.main;

import android.os.Bundle;

import com.prirovik.slideshow.R;
import com.quatatro.common.BaseAppCompatActivity;

/**
 * The home screen: the entries to the app's two ways of making a video.
 */
public class LoadActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load);
    }
}
