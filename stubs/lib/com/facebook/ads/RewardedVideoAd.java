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
public class RewardedVideoAd implements Ad {
    private final Context context;
    private final String placementId;
    private RewardedVideoAdListener listener;
    private boolean loading = false;
    private boolean loaded = false;
    private boolean destroyed = false;
    private long loadedTime = 0;

    public RewardedVideoAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public RewardedVideoAdLoadConfigBuilder buildLoadAdConfig() {
        return new RewardedVideoAdLoadConfigBuilder();
    }

    public void loadAd(RewardedVideoLoadAdConfig config) {
        listener = config.listener;
        load();
    }

    /**
     * Loads with the listener of the last config; a load already running is not started again.
     */
    public void loadAd() {
        if (loading) {
            return;
        }
        load();
    }

    private void load() {
        if (destroyed) {
            return;
        }
        loading = true;
        loaded = false;
        Placeholder.answerLater(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (destroyed) {
                    return;
                }
                if (Placeholder.noFill() || placementId == null || placementId.isEmpty()) {
                    if (listener != null) {
                        listener.onError(RewardedVideoAd.this, AdError.NO_FILL);
                    }
                    return;
                }
                loaded = true;
                loadedTime = System.currentTimeMillis();
                if (listener != null) {
                    listener.onAdLoaded(RewardedVideoAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    @Override
    public boolean isAdInvalidated() {
        return destroyed || (loaded && System.currentTimeMillis() - loadedTime > Placeholder.VALIDITY_MS);
    }

    public boolean show() {
        if (!loaded || isAdInvalidated()) {
            return false;
        }
        loaded = false;
        context.startActivity(AudienceNetworkActivity.createIntent(context, new AudienceNetworkActivity.Session() {
            @Override
            public void onShown() {
                if (listener != null) {
                    listener.onLoggingImpression(RewardedVideoAd.this);
                }
            }

            @Override
            public void onClosed() {
                if (listener != null) {
                    listener.onRewardedVideoCompleted();
                    listener.onRewardedVideoClosed();
                }
            }
        }));
        return true;
    }

    @Override
    public void destroy() {
        destroyed = true;
        loaded = false;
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
