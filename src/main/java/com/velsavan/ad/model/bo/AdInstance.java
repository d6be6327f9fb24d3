/*
 * Base for one ad unit that can be loaded and shown: subclasses do the partner work in
 * checkAndCacheImpl, cacheImpl, showImpl, isReady and releaseAd, and report back through the onAd*
 * methods. checkAndCache turns a load down, returning an AdError, when the ad is loading, showing,
 * its partner is disabled or the partner cache limit is reached; an ad that is already ready is
 * reported as loaded again instead. cache resets the instance, sets isLoading, runs cacheImpl and,
 * for instances in a non-mediation group, arms a load timeout. The isLoading, isLoaded, isShowing
 * and isAdOpened flags are shared by all these paths, and partner callbacks are moved to the UI
 * thread before they change them. After a show, interstitial and rewarded ads get an 8-second open
 * watchdog, and an opened ad subscribes to EventBus so that an activity resume can force
 * onAdClosed 3 seconds later.
 */
package com.velsavan.ad.model.bo;

import android.os.Handler;
import android.os.Looper;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.common.FormatTool;
import com.velsavan.core.LogTool;
import com.velsavan.ad.manager.AdCacheLimitation;
import com.velsavan.ad.manager.AdPartnerManager;
import com.velsavan.ad.message.ActivityResumedMessage;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.ad.tracking.TrackingEvent;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AdInstance implements Comparable<AdInstance> {
    /**
     * Fallback load timeout in seconds, written into the group when its adLoadTimeOutSec is below
     * 5 or above 50.
     */
    public static final float AD_LOAD_TIME_OUT_DEFAULT = 10.0f;

    private static final String TAG = "ZAD => AdInstance";

    /**
     * Epoch milliseconds of the first success since the last load; 0 until then, and resetAdStatus
     * leaves it unchanged.
     */
    protected long loadedTime = 0;

    protected long showTime = 0;

    /**
     * Set on every cache() call. The load timeout compares it with the value it captured, so a
     * newer load makes an older timeout do nothing.
     */
    protected long startCacheTime = 0;

    public Adunit adunit;

    public AdInstanceListener listener;

    public boolean isShowing = false;

    public boolean isLoading = false;

    public boolean isLoaded = false;

    /**
     * True only between onAdOpened and a handled onAdClosed; show clears it, and onAdClosed
     * ignores calls while it is false.
     */
    private boolean isAdOpened = false;

    /**
     * Replaced on each show of an interstitial or rewarded ad; the open, open-failure and close
     * callbacks cancel it.
     */
    AdOpenTimeoutProtector adOpenTimeoutProtector;

    protected abstract void checkAndCacheImpl();

    public abstract String getAdType();

    public abstract boolean isReady();

    public abstract boolean cacheImpl();

    public abstract void releaseAd();

    protected abstract boolean showImpl();

    /**
     * Null when the two-argument constructor was used and no group was attached; a null group
     * means no load timeout is armed.
     */
    private AdunitGroup adunitGroup;

    protected AdInstance(Adunit adunit, AdInstanceListener listener) {
        this.adunit = adunit;
        this.listener = listener;
    }

    protected AdInstance(Adunit adunit, AdInstanceListener listener, AdunitGroup adunitGroup) {
        this.adunit = adunit;
        this.adunitGroup = adunitGroup;
        this.listener = listener;
    }

    protected AdPartnerManager getPartnerManager() {
        return AdManager.getInstance().getPartnerManager();
    }

    /**
     * Copies only the group's adunitGroup; the listener stays the one given to the constructor.
     */
    public void initWithAdInstanceGroup(AdInstanceGroup instanceGroup) {
        this.adunitGroup = instanceGroup.adunitGroup;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public boolean isShowing() {
        return isShowing;
    }

    /**
     * Ignored unless a load is in progress, so after a success, a timeout or an earlier failure, a
     * later failure report is dropped.
     */
    protected void cacheFailed(AdError error) {
        if (!isLoading) {
            LogTool.e("ZAD:", "adinstance %s:%s" + " is not in loading state, skip handling cache failed.", new Object[]{adunit.partner, adunit.id});
            return;
        }

        isLoading = false;
        isLoaded = false;

        if (listener != null) {
            listener.onAdLoadFailed(this, error);
        } else {
            LogTool.e("ZAD:", "Cache ad failed, because adunit - " + adunit.partner + " : " + adunit.id + ", has no adListener with adInstance when caching.");
        }
    }

    /**
     * Returns null when a load was started or the ad was already ready; any other result is an
     * error, and no flag is changed on those paths. The checks run in order: ready, loading,
     * showing, partner enabled, cache limit.
     */
    public AdError checkAndCache() {
        String msgTemplate = "Cache ad failed, because adunit ";

        // Check loaded cache
        if (isReady()) {
            // An ad that is already ready is reported to the listener as loaded again, and no new
            // load is started.
            onAdLoadedNotifyListner();
            return null;
        }

        // Check Loading
        if (isLoading()) {
            String errorMsg = msgTemplate + "isLoading. - " + getAdType() + "[" + adunit.partner + "] : " + adunit.id;
            LogTool.e("ZAD:", errorMsg);
            return AdError.zadCacheError(AdError.ERROR_CODE_IS_LOADING, errorMsg);
        }

        if (isShowing()) {
            String errorMsg = msgTemplate + "isShowing. - " + getAdType() + "[" + adunit.partner + "] : " + adunit.id;
            LogTool.e("ZAD:", errorMsg);
            return AdError.zadCacheError(AdError.ERROR_CODE_IS_SHOWING, errorMsg);
        }

        // Check partner enabled
        if (!getPartnerManager().isPartnerEnabled(adunit.partner)) {
            String errorMsg = msgTemplate + "partner is not enabled. - " + getAdType() + "[" + adunit.partner + "] : " + adunit.id;
            LogTool.e("ZAD:", errorMsg);
            return AdError.zadCacheError(AdError.ERROR_CODE_IS_PARTNER_BLOCKED, errorMsg);
        }

        // Unlike the checks above, this rejection is not logged here.
        if (!AdCacheLimitation.getInstance().isNewCacheAvailable(adunit.partner)) {
            return AdError.zadCacheError(AdError.ERROR_CODE_OVER_LIMITATION, msgTemplate + "partner cache count over limitation. - " + getAdType() + "[" + adunit.partner + "] : " + adunit.id);
        }

        if (this.adunit.isBidding) {
            LogTool.e(TAG, "##### Loading bidding : " + this.adunit.id + ", isLoaded : " + isLoaded);
        }

        checkAndCacheImpl();

        return null;
    }

    /**
     * Whole seconds since the last show, never below 0; a 2500 ms gap gives 2. While showTime is
     * still 0 it returns the seconds since the epoch.
     */
    public long getSecondsToLastShow() {
        long current = Calendar.getInstance().getTimeInMillis();
        long timeSpan = current - showTime;
        return Math.max(timeSpan / 1000, 0);
    }

    /**
     * Clears the load and show flags and lets the subclass free its partner ad. It runs at the
     * start of every cache, after every show failure and on close.
     */
    public void resetAdStatus() {
        isLoading = false;
        isLoaded = false;
        isShowing = false;
        releaseAd();
    }

    /**
     * Default bidding behaviour: one second later, on the main thread, it hands the callback an
     * EmptyBidResponse, whose isSuccess is false.
     */
    public void bidWithResponseCallback(AdBidResponseCallback responseCallback) {
        LogTool.e(TAG, "AdInstance, bidWithResponseCallback should not be called!");

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (responseCallback != null) {
                    responseCallback.onResponse(AdBidResponse.createEmptyBidResponse());
                }
            }
        }, 1000);
    }

    public boolean cacheWithBidResponse(AdBidResponse bidResponse) {
        LogTool.e(TAG, "AdInstance, cacheWithBidResponse: this function should not be called!");
        return false;
    }

    /**
     * Returns cacheImpl's result, and a true result is counted against the partner's cache limit.
     * The listener learns the outcome only through onAdLoadSucceed or cacheFailed, not from this
     * return value.
     */
    public boolean cache() {
        // Resetting first releases any earlier partner ad, so a loaded ad that was never shown is
        // discarded.
        resetAdStatus();

        isLoading = true;
        startCacheTime = Calendar.getInstance().getTimeInMillis();

        LogTool.e("ZAD:", "AdInstance start caching : " + adunit.partner + ", " + adunit.id);

        boolean success = false;
        try {
            success = cacheImpl();
            if (success) {
                AdCacheLimitation.getInstance().recordAdCache(adunit.partner);
            }
        } catch (Throwable e) {
            // A thrown load returns false. Where the timeout below is armed, it later reports it
            // as a timeout; otherwise the failure is reported here.
            LogTool.e(TAG, e.getMessage());
            if (adunitGroup == null || isMediationInstance()) {
                cacheFailed(AdError.zadCacheError(AdError.ERROR_CODE_PARTNER_CALLBACK, e.getMessage()));
            }
        }

        // Also armed when cacheImpl returns false without throwing; isLoading then stays true, so
        // a grouped non-mediation load ends as a timeout.
        handleLoadingTimeOut();

        return success;
    }

    protected void handleLoadingTimeOut() {
        if (adunitGroup == null) {
            return;
        }

        if (isMediationInstance()) {
            return;
        }

        // The out-of-range value is overwritten in the shared group, so every instance of that
        // group then waits 10 seconds; for example 3 or 60 both become 10.
        if (adunitGroup.adLoadTimeOutSec < 5 || adunitGroup.adLoadTimeOutSec > 50) {
            adunitGroup.adLoadTimeOutSec = AD_LOAD_TIME_OUT_DEFAULT;
        }

        final long armedStartCacheTime = startCacheTime;
        // Uses a main-looper Handler instead of the activity, so the timeout does not need
        // AdManager's activity to be posted.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Acts only if the instance is still loading the same load. A success or failure
                // that arrived earlier cleared isLoading, so the check skips it.
                if (startCacheTime == armedStartCacheTime
                        && Calendar.getInstance().getTimeInMillis() > startCacheTime && isLoading) {
                    String errorMsg = "Cache ad failed, because adunit -" + " " + adunit.partner + " : " + adunit.id
                            + " loading time out " + FormatTool.towPointFormat.format((Calendar.getInstance().getTimeInMillis() - startCacheTime) / 1000.0)
                            + " > " + adunitGroup.adLoadTimeOutSec + "s.";
                    LogTool.e("ZAD:", errorMsg);
                    cacheFailed(AdError.zadCacheError(AdError.ERROR_CODE_LOADING_TIMEOUT, errorMsg));
                }
            }
        }, (long) (adunitGroup.adLoadTimeOutSec * 1000));
    }

    /**
     * Returns true only when showImpl succeeds. Every failure path notifies onAdOpenFailed and
     * resets the instance, which throws away the loaded ad.
     */
    public boolean show() {
        if (!isReady()) {
            isShowing = false;
            notifyShowFailed();
            return false;
        }

        try {
            // Cleared so that the watchdog and onAdClosed react only to an open that follows this
            // show.
            isAdOpened = false;
            isShowing = showImpl();

            if (!isShowing) {
                notifyShowFailed();
                return false;
            }

            // Only these two types get the watchdog; isShowing is already true here, so the
            // watchdog is always armed.
            if (getAdType().equals("interstitial") || getAdType().equals("rewardedVideo")) {
                adOpenTimeoutProtector = new AdOpenTimeoutProtector(isShowing);
            }

            // Recorded only after showImpl succeeds; getSecondsToLastShow reads it.
            showTime = Calendar.getInstance().getTimeInMillis();
        } catch (Exception e) {
            isShowing = false;
            // An exception from showImpl or the type check is tracked as
            // '<adType>_open_failed_exception' before the usual failure path runs.
            new TrackingEvent(getAdType() + "_open_failed_exception")
                    .addParam("message", e.getLocalizedMessage())
                    .setAdunit(this.adunit).send();
            notifyShowFailed();
            return false;
        }

        return true;
    }

    private void notifyShowFailed() {
        if (this.listener != null) {
            this.listener.onAdOpenFailed(this);
        }
        resetAdStatus();
    }

    private void onAdLoadedNotifyListner() {
        if (listener != null) {
            listener.onAdLoadSucceed(this);
        }
    }

    /**
     * Needs AdManager to return an activity. Every partner callback below goes through here, so
     * flag changes happen on the UI thread.
     */
    void runOnUiThread(Runnable runnable) {
        AdManager.getInstance().getActivity().runOnUiThread(runnable);
    }

    /**
     * The isLoaded check drops repeated success callbacks. The first one sets loadedTime, clears
     * isLoading so a pending timeout does nothing, and notifies the listener.
     */
    public void onAdLoadSucceed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isLoaded) {
                    return;
                }

                loadedTime = Calendar.getInstance().getTimeInMillis();

                isLoaded = true;
                isLoading = false;
                long timeSpan = Calendar.getInstance().getTimeInMillis() - startCacheTime;
                LogTool.i(TAG, "-- " + getAdType() + " onAdLoadSucceed in " + FormatTool.towPointFormat.format(timeSpan / 1000.0) + "s" + "\n" + this);
                onAdLoadedNotifyListner();
            }
        });
    }

    /**
     * With a listener the failure goes through cacheFailed, which ignores it if the load has
     * already ended; without a listener only the load flags are cleared.
     */
    public void onAdLoadFailed(final String error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                long timeSpan = Calendar.getInstance().getTimeInMillis() - startCacheTime;
                LogTool.i(TAG, "-- " + getAdType() + " onAdLoadFailed in " + FormatTool.towPointFormat.format(timeSpan / 1000.0) + "s : " + error + "\n" + this);
                if (listener != null) {
                    cacheFailed(AdError.zadCacheError(AdError.ERROR_CODE_PARTNER_CALLBACK, error));
                } else {
                    isLoading = false;
                    isLoaded = false;
                }
            }
        });
    }

    /**
     * Marks the ad as open, stops the watchdog and subscribes to ActivityResumedMessage so that a
     * missing close callback can be made up for. The isRegistered check prevents a second
     * registration on repeated opens.
     */
    public void onAdOpened() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    isShowing = true;
                    isAdOpened = true;
                    if (adOpenTimeoutProtector != null) {
                        adOpenTimeoutProtector.cancel();
                    }
                    if (listener != null) {
                        listener.onAdOpened(AdInstance.this);
                    }
                    LogTool.i("ZAD:", "AdInstance onAdOpened: " + AdInstance.this.toString());

                    if (!EventBus.getDefault().isRegistered(AdInstance.this)) {
                        EventBus.getDefault().register(AdInstance.this);
                    }
                } catch (Exception e) {
                    LogTool.e(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * The watchdog also calls this when no open arrives within 8 seconds. State is reset before
     * the listener is told.
     */
    public void onAdOpenFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    isShowing = false;
                    isLoaded = false;
                    if (adOpenTimeoutProtector != null) {
                        adOpenTimeoutProtector.cancel();
                    }
                    resetAdStatus();
                    if (listener != null) {
                        listener.onAdOpenFailed(AdInstance.this);
                    }
                } catch (Exception e) {
                    LogTool.e(TAG, e.getMessage());
                }
            }
        });
    }

    public void onAdClicked() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdClicked(AdInstance.this);
                }
            }
        });
    }

    public boolean isRewarded() {
        return false;
    }

    public void onAdRewarded() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdRewarded(AdInstance.this);
                }
            }
        });
    }

    /**
     * Acts only while isAdOpened is true, so of a partner close and the resume fallback only the
     * first is handled. It releases the ad, notifies the listener and unsubscribes from EventBus.
     */
    public void onAdClosed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isAdOpened) {
                    LogTool.d("ZAD:", "onAdClosed, %s", new Object[]{toString()});
                    try {
                        isShowing = false;
                        isAdOpened = false;
                        if (adOpenTimeoutProtector != null) {
                            adOpenTimeoutProtector.cancel();
                        }
                        resetAdStatus();
                        if (listener != null) {
                            listener.onAdClosed(AdInstance.this);
                        }
                        if (EventBus.getDefault().isRegistered(AdInstance.this)) {
                            EventBus.getDefault().unregister(AdInstance.this);
                        }
                    } catch (Exception e) {
                        LogTool.e(TAG, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Received only while subscribed, that is after an open. If the resumed activity is the
     * current one, onAdClosed runs 3 seconds later and does nothing if the partner has already
     * closed the ad.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActivityResumed(ActivityResumedMessage message) {
        if (message.getActivity() == AdManager.getInstance().getCurrentActivity()) {
            LogTool.i(TAG, "activity: " + message.getActivity().getClass().getName() + " resumed. handle onAdClosed callback after 3000ms delay.");
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogTool.i(TAG, "onAdClosed is going to be triggered by onActivityResumed callback after 3000ms wait.");
                    onAdClosed();
                }
            }, 3000);
        }
    }

    public AdMediationInstanceInfo getMediationInfo() {
        return null;
    }

    public boolean isMediationInstance() {
        return false;
    }

    /**
     * Orders by adunit ecpm, highest first, then by partner name ascending. For example ecpm 2.5
     * comes before 1.0, and at equal ecpm partner "a" comes before "b"; equal ecpm and partner
     * compare as 0.
     */
    @Override
    public int compareTo(AdInstance other) { // from large to small
        if (this.adunit.ecpm - other.adunit.ecpm < 0) {
            return 1;
        } else if (this.adunit.ecpm - other.adunit.ecpm > 0) {
            return -1;
        }

        return this.adunit.partner.compareTo(other.adunit.partner);
    }

    @Override
    public String toString() {
        return "AdInstance{" +
                "adunit=" + adunit +
                ", loadedTime=" + FormatTool.formatDate(loadedTime) +
                '}';
    }

    // Reports an open failure if the ad has not opened before the timeout, unless cancelled.
    class AdOpenTimeoutProtector {
        private final int timeoutMs = 8 * 1000;
        private boolean active;

        /**
         * Schedules its one check here in the constructor. When active is false nothing is posted,
         * so cancel has no effect.
         */
        public AdOpenTimeoutProtector(boolean active) {
            this.active = active;
            if (!this.active) {
                return;
            }

            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (AdOpenTimeoutProtector.this.active && !isAdOpened) {
                        onAdOpenFailed();
                    }
                }
            }, timeoutMs);
        }

        /**
         * Only clears the flag; the posted check still runs and then does nothing.
         */
        public void cancel() {
            active = false;
        }
    }
}
