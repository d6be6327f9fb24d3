/*
 * Rewarded-video ad instance. It counts as ready only within one hour of loading and sends itself
 * to the rewarded video manager's cache queue. The reward callback runs at most once per show, and
 * it is granted on close when the ad stayed open longer than the adunit's autoRewardAfterSeconds.
 */
package com.velsavan.ad.model.bo;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;

import java.util.Calendar;

public abstract class RVInstance extends AdInstance {
    private final String TAG = "ZAD:RVInstance";

    /**
     * Cleared on each show and set after the first reward, so repeated reward callbacks are
     * ignored.
     */
    boolean isGivenReward;

    public RVInstance(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup) {
        super(adunit, listener,adunitGroup);
    }

    @Override
    public boolean isReady() {
        return isLoaded && !isExpired();
    }

    @Override
    protected void checkAndCacheImpl() {
        // Skipped without error when there is no rewarded video manager.
        if(AdManager.getInstance().getRewardedVideoManager()!=null){
            AdManager.getInstance().getRewardedVideoManager().addToCacheQueue(this);
        }
    }

    @Override
    public boolean isRewarded() {
        return isGivenReward;
    }

    protected boolean isExpired() {
        // An instance that is not loaded never counts as expired; isReady is still false for it
        // because of isLoaded.
        if (loadedTime <= 0 || !isLoaded) {
            return false;
        }
        //正式发布使用一个小时
        if (AdManager.isProduction()) {
            // Both branches use one hour, so expiry does not depend on the environment.
            long second = 60 * 60 * 1000;
            return (Calendar.getInstance().getTimeInMillis() - loadedTime) > second;
        }
        long seconds = 60 * 60 * 1000;
        return (Calendar.getInstance().getTimeInMillis() - loadedTime) > seconds;
    }

    @Override
    public boolean show() {
        isGivenReward = false;

        return super.show();
    }

    @Override
    public void onAdRewarded() {
        if (isGivenReward) {
            return;
        }
        super.onAdRewarded();

        isGivenReward = true;
    }

    @Override
    public void onAdClosed() {
        // E.g. autoRewardAfterSeconds 30 and a close 31 seconds after the last show: the reward
        // fires first, then the superclass close handling runs.
        if (adunit.autoRewardAfterSeconds > 0 && getSecondsToLastShow() > adunit.autoRewardAfterSeconds) {
            onAdRewarded();
        }

        super.onAdClosed();
    }

    @Override
    public String getAdType() {
        return "rewardedVideo";
    }


}
