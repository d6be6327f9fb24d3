package com.prirovik.slideshow.main;

import android.content.Intent;
import android.os.Bundle;

import com.prirovik.ads.SlideshowAdCustomizer;
import com.prirovik.slideshow.R;
import com.prirovik.slideshow.photo.pickphoto.PhotoActivity;
import com.prirovik.videos.VideoGalleryActivity;
import com.prirovik.zenutilis.Photo;
import com.quatatro.common.BaseAppCompatActivity;
import com.velsavan.ad.AdManager;

import java.util.ArrayList;

/**
 * The home screen: the entries to the app's two ways of making a video.
 */
public class LoadActivity extends BaseAppCompatActivity {
    private static final int REQUEST_PICK_PHOTOS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load);
        // The app's own build is not a store build: the ad layer runs with its debug switches.
        AdManager.getInstance().init(this, false, new SlideshowAdCustomizer());
        AdManager.getInstance().setAdTypeEnabled("interstitial", true);

        findViewById(R.id.load_slideshow).setOnClickListener(
                v -> PhotoActivity.start(this, REQUEST_PICK_PHOTOS, new ArrayList<>(), 1));
        findViewById(R.id.load_video_effect).setOnClickListener(v -> VideoGalleryActivity.start(this));
    }

    /**
     * The picked photos go on to be arranged, as the editor does with photos it adds.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_PHOTOS && resultCode == RESULT_OK && data != null) {
            ArrayList<Photo> picked = (ArrayList<Photo>) data.getSerializableExtra("PHOTO");
            if (picked != null && !picked.isEmpty()) {
                EditPhotoActivity.start(this, picked, data.getIntExtra("FIT_TYPE", 1));
            }
        }
    }
}
