// Stand-in for part of the Facebook Audience Network SDK 6.0: the real SDK needs its ad network,
// so only what the ad layer calls is kept, and requests get a plain placeholder ad.
package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the Audience Network SDK's RewardedVideoAd (6.0). A filled request is shown once as
 * a placeholder full-screen ad (AudienceNetworkActivity); watching it to the close completes the
 * video (the reward), then the close is reported. A loaded ad is invalidated after an hour or by
 * destroy.
 */
public class RewardedVideoAd extends FullscreenAd<RewardedVideoAdListener> {
    public RewardedVideoAd(Context context, String placementId) {
        super(context, placementId);
    }

    public RewardedVideoAdLoadConfigBuilder buildLoadAdConfig() {
        return new RewardedVideoAdLoadConfigBuilder();
    }

    public void loadAd(RewardedVideoLoadAdConfig config) {
        listener = config.listener;
        load();
    }

    @Override
    void onShown(RewardedVideoAdListener listener) {
        listener.onLoggingImpression(this);
    }

    @Override
    void onClosed(RewardedVideoAdListener listener) {
        listener.onRewardedVideoCompleted();
        listener.onRewardedVideoClosed();
    }

    public static class RewardedVideoLoadAdConfig {
        private final RewardedVideoAdListener listener;

        private RewardedVideoLoadAdConfig(RewardedVideoAdListener listener) {
            this.listener = listener;
        }
    }

    public static class RewardedVideoAdLoadConfigBuilder {
        private RewardedVideoAdListener listener;

        public RewardedVideoAdLoadConfigBuilder withAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
            return this;
        }

        public RewardedVideoLoadAdConfig build() {
            return new RewardedVideoLoadAdConfig(listener);
        }
    }
}
