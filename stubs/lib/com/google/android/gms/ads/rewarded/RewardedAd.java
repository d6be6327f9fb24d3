// Stand-in for part of the Google Mobile Ads SDK 19.x (play-services-ads): the real SDK needs its ad
// network, so only what the ad layer calls is kept, and requests get a plain placeholder ad.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.Placeholder;

/**
 * Stand-in for the Google Mobile Ads SDK's RewardedAd (19.x). A filled request can be shown once
 * as a placeholder full-screen ad (AdActivity); closing it earns the reward (1 "coins") and then
 * reports the close.
 */
public class RewardedAd {
    private final Context context;
    private final String adUnitId;
    private boolean loaded = false;

    public RewardedAd(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        Placeholder.answerLater(new Runnable() {
            @Override
            public void run() {
                if (Placeholder.noFill() || adUnitId == null || adUnitId.isEmpty()) {
                    loaded = false;
                    callback.onRewardedAdFailedToLoad(Placeholder.noFillError());
                    return;
                }
                loaded = true;
                callback.onRewardedAdLoaded();
            }
        });
    }

    public void show(Activity activity, final RewardedAdCallback callback) {
        if (!loaded) {
            callback.onRewardedAdFailedToShow(new AdError(1, "The ad is not ready.", Placeholder.DOMAIN));
            return;
        }
        loaded = false;
        Context host = activity != null ? activity : context;
        host.startActivity(AdActivity.createIntent(host, new AdActivity.Session() {
            @Override
            public void onShown() {
                callback.onRewardedAdOpened();
            }

            @Override
            public void onClosed() {
                callback.onUserEarnedReward(new RewardItem() {
                    @Override
                    public String getType() {
                        return "coins";
                    }

                    @Override
                    public int getAmount() {
                        return 1;
                    }
                });
                callback.onRewardedAdClosed();
            }
        }));
    }
}
