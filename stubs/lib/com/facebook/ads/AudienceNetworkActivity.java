// Stand-in for part of the Facebook Audience Network SDK 6.0: the real SDK needs its ad network,
// so only what the ad layer calls is kept, and requests get a plain placeholder ad.
package com.facebook.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import stubads.PlaceholderAdActivity;

/**
 * Stand-in for the Audience Network SDK's full-screen ad activity (6.0): the placeholder ad screen in the network's colour.
 */
public class AudienceNetworkActivity extends PlaceholderAdActivity {
    public static Intent createIntent(Context context, Session session) {
        return createIntent(context, AudienceNetworkActivity.class, session);
    }

    @Override
    protected int backgroundColor() {
        return Color.rgb(24, 119, 242);
    }
}
