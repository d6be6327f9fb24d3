// Stand-in for part of the Facebook Audience Network SDK 6.0: the real SDK needs its ad network,
// so only what the ad layer calls is kept, and requests get a plain placeholder ad.
package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the Audience Network SDK's InterstitialAd (6.0). A filled request is shown once as
 * a placeholder full-screen ad (AudienceNetworkActivity); a loaded ad is invalidated after an
 * hour or by destroy.
 */
public class InterstitialAd extends FullscreenAd<InterstitialAdListener> {
    public InterstitialAd(Context context, String placementId) {
        super(context, placementId);
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        listener = config.listener;
        load();
    }

    @Override
    void onShown(InterstitialAdListener listener) {
        listener.onInterstitialDisplayed(this);
        listener.onLoggingImpression(this);
    }

    @Override
    void onClosed(InterstitialAdListener listener) {
        listener.onInterstitialDismissed(this);
    }

    public static class InterstitialLoadAdConfig {
        private final InterstitialAdListener listener;

        private InterstitialLoadAdConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }

    public static class InterstitialAdLoadConfigBuilder {
        private InterstitialAdListener listener;

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(listener);
        }
    }
}
