// Stand-in for part of the AppLovin SDK 9.x with MAX (applovin-sdk): the real SDK needs its ad
// network, so only what the ad layer calls is kept, and requests get a plain placeholder ad.
package com.applovin.sdk;

import com.applovin.impl.sdk.Placeholder;

/**
 * Stand-in for the AppLovin SDK's ad service (9.x): loads the next ad of a zone.
 */
public class AppLovinAdService {

    public void loadNextAdForZoneId(final String zoneId, final AppLovinAdLoadListener listener) {
        Placeholder.answerLater(new Runnable() {
            @Override
            public void run() {
                if (Placeholder.noFill() || zoneId == null || zoneId.isEmpty()) {
                    listener.failedToReceiveAd(Placeholder.NO_FILL);
                } else {
                    listener.adReceived(Placeholder.newAd(zoneId));
                }
            }
        });
    }
}
