// Stand-in for part of the Facebook Audience Network SDK 6.0: the real SDK needs its ad network,
// so only what the ad layer calls is kept, and requests get a plain placeholder ad.
package com.facebook.ads;

import android.content.Context;

/**
 * What the stand-in InterstitialAd and RewardedVideoAd share: a filled request is shown once as a
 * placeholder full-screen ad (AudienceNetworkActivity); a loaded ad is invalidated after an hour or
 * by destroy.
 */
abstract class FullscreenAd<L extends AdListener> implements Ad {
    private final Context context;
    private final String placementId;
    L listener;
    private boolean loading = false;
    private boolean loaded = false;
    private boolean destroyed = false;
    private long loadedTime = 0;

    FullscreenAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    /** Tells the listener that the placeholder screen showed. */
    abstract void onShown(L listener);

    /** Tells the listener that the placeholder screen closed. */
    abstract void onClosed(L listener);

    @Override
    public String getPlacementId() {
        return placementId;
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

    void load() {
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
                        listener.onError(FullscreenAd.this, AdError.NO_FILL);
                    }
                    return;
                }
                loaded = true;
                loadedTime = System.currentTimeMillis();
                if (listener != null) {
                    listener.onAdLoaded(FullscreenAd.this);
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
                    FullscreenAd.this.onShown(listener);
                }
            }

            @Override
            public void onClosed() {
                if (listener != null) {
                    FullscreenAd.this.onClosed(listener);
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
}
