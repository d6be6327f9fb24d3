// Stand-in for part of the Google Mobile Ads SDK 19.x (play-services-ads): the real SDK needs its ad
// network, so only what the ad layer calls is kept, and requests get a plain placeholder ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import stubads.PlaceholderAdActivity;

/**
 * Stand-in for the Google Mobile Ads SDK's full-screen ad activity: the placeholder ad screen in the network's colour.
 */
public class AdActivity extends PlaceholderAdActivity {
    public static Intent createIntent(Context context, Session session) {
        return createIntent(context, AdActivity.class, session);
    }

    @Override
    protected int backgroundColor() {
        return Color.rgb(66, 133, 244);
    }
}
