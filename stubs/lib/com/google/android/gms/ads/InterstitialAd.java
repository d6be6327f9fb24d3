// Stand-in for part of the Google Mobile Ads SDK 19.x (play-services-ads): the real SDK needs its ad
// network, so only what the ad layer calls is kept, and requests get a plain placeholder ad.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd (19.x). A filled request can be shown
 * once, as a placeholder full-screen ad (AdActivity).
 */
public class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded = false;
    private boolean loading = false;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return loading;
    }

    public void loadAd(AdRequest request) {
        loading = true;
        Placeholder.answerLater(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (Placeholder.noFill() || adUnitId == null || adUnitId.isEmpty()) {
                    loaded = false;
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(Placeholder.noFillError());
                    }
                    return;
                }
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        context.startActivity(AdActivity.createIntent(context, new AdActivity.Session() {
            @Override
            public void onShown() {
                if (adListener != null) {
                    adListener.onAdOpened();
                    adListener.onAdImpression();
                }
            }

            @Override
            public void onClosed() {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        }));
    }
}
