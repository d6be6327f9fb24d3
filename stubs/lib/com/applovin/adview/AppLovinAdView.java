// Stand-in for part of the AppLovin SDK 9.x with MAX (applovin-sdk): the real SDK needs its ad
// network, so only what the ad layer calls is kept, and requests get a plain placeholder ad.
package com.applovin.adview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.impl.sdk.Placeholder;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;

/**
 * Stand-in for the AppLovin SDK's zone banner view (9.x). A filled request puts a plain
 * placeholder banner (a solid strip with a label) into the view.
 */
public class AppLovinAdView extends FrameLayout {
    private final AppLovinAdSize adSize;
    private final String zoneId;
    private AppLovinAdLoadListener adLoadListener;

    public AppLovinAdView(AppLovinAdSize adSize, String zoneId, Context context) {
        super(context);
        this.adSize = adSize;
        this.zoneId = zoneId;
    }

    public AppLovinAdSize getSize() {
        return adSize;
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        this.adLoadListener = listener;
    }

    public void loadNextAd() {
        Placeholder.answerLater(new Runnable() {
            @Override
            public void run() {
                if (Placeholder.noFill() || zoneId == null || zoneId.isEmpty()) {
                    if (adLoadListener != null) {
                        adLoadListener.failedToReceiveAd(Placeholder.NO_FILL);
                    }
                    return;
                }
                removeAllViews();
                TextView banner = new TextView(getContext());
                banner.setText("AppLovin Test Ad");
                banner.setTextColor(Color.WHITE);
                banner.setGravity(Gravity.CENTER);
                banner.setBackgroundColor(Color.rgb(0, 150, 136));
                addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                if (adLoadListener != null) {
                    adLoadListener.adReceived(Placeholder.newAd(zoneId));
                }
            }
        });
    }

    public void destroy() {
        adLoadListener = null;
        removeAllViews();
    }
}
