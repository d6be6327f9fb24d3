// Stand-in for part of the AppLovin SDK 9.x with MAX (applovin-sdk): the real SDK needs its ad
// network, so only what the ad layer calls is kept, and requests get a plain placeholder ad.
package com.applovin.adview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import stubads.PlaceholderAdActivity;

/**
 * Stand-in for the AppLovin SDK's full-screen ad activity (9.x, also used by MAX): the placeholder ad screen in the network's colour.
 */
public class AppLovinFullscreenActivity extends PlaceholderAdActivity {
    public static Intent createIntent(Context context, Session session) {
        return createIntent(context, AppLovinFullscreenActivity.class, session);
    }

    @Override
    protected int backgroundColor() {
        return Color.rgb(0, 150, 136);
    }
}
