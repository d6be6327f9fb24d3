/*
 * Central singleton entry point for the ad module. Init sets up the shared app, tracking,
 * cross-promotion and lifecycle tracking, then builds the interstitial, rewarded-video and banner
 * managers and starts a repeating 5-second tick that refreshes their caches and bidding. Almost
 * every public call first checks that init has stored the activity and the manager it needs; if
 * not, it logs and returns a neutral value, and otherwise it forwards the work to that manager on
 * the UI thread. Interstitial and rewarded-video show requests share one 2-second rate limit kept
 * in lastShowTime. The customizer passed to init supplies server URLs, the tracking provider and
 * the age policy, and the production flag selects which URLs it returns.
 */
package com.velsavan.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import com.external.sdk.SdkBootstrap;
import com.velsavan.ad.manager.AdBannerManager;
import com.velsavan.ad.manager.AdCacheLimitation;
import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.ad.manager.AdInterstitialManager;
import com.velsavan.ad.manager.AdPartnerManager;
import com.velsavan.ad.manager.AdRewardedVideoManager;
import com.velsavan.ad.manager.BiddingManager;
import com.velsavan.ad.partner.AdInstanceCreator;
import com.velsavan.ad.tracking.TrackingEvent;
import com.velsavan.ad.ui.BlockPartnerActivity;
import com.velsavan.ad.ui.UserBirthdaySelectorLandscapeActivity;
import com.velsavan.ad.ui.UserBirthdaySelectorLiteActivity;
import com.velsavan.ad.ui.UserBirthdaySelectorPortraitActivity;
import com.velsavan.ad.ui.ZenAdDebugActivity;
import com.velsavan.core.LogTool;
import com.velsavan.core.ZenApp;
import com.velsavan.core.ZenModule;
import com.velsavan.core.ZenModuleManager;
import com.velsavan.core.util.AdvertisingIdClient;
import com.velsavan.core.util.DeviceTool;
import com.velsavan.crosspromote.CrossPromoteManager;
import com.velsavan.tracking.manager.TKManager;
import com.velsavan.tracking.manager.TKRuntimeProperties;

import java.util.Calendar;
import java.util.concurrent.ExecutorService;

public class AdManager extends ZenModule {
    /**
     * Created eagerly, and the constructor is private, so getInstance is the only way in and all
     * the state below is process-wide.
     */
    private static final AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    /**
     * Set during init before the managers exist. It rejects a second init and gates setAdjustId
     * and isUserBirthdaySet.
     */
    private boolean initialized = false;
    /**
     * Checked at both stages of each timer tick. Clearing it ends the repeating loop at the next
     * tick rather than cancelling the callback already posted.
     */
    private boolean adTimerRunning = false;
    /**
     * Delay before the first tick and between later ticks, in milliseconds.
     */
    private final int kAdIntervalMs = 5000;
    /**
     * Wall-clock time of the last accepted interstitial or rewarded-video show. Zero means no show
     * yet, so the first request passes the rate limit.
     */
    private long lastShowTime = 0;

    /**
     * Registered with the application in init to receive activity lifecycle callbacks.
     */
    private ActivityLifecycleTracker activityLifecycleTracker = new ActivityLifecycleTracker();

    /**
     * Null until init stores a customizer; after that the customizer picks the URL using the
     * static production flag set in init.
     */
    public String getAdConfigServerUrl() {
        if (customizer != null) {
            return customizer.getAdConfigServerUrl(production);
        }
        return null;
    }

    /**
     * Same null-before-init rule as getAdConfigServerUrl, for the BI endpoint.
     */
    public String getBiServerUrl() {
        if (customizer != null) {
            return customizer.getBiServerUrl(production);
        }
        return null;
    }

    /**
     * Stored in the shared tracking properties, so it can be called before init.
     */
    public void setUserId(String userId) {
        LogTool.i("ZAD:AdManager ->", "setUserId: " + userId);
        TKRuntimeProperties.setUserId(userId);
    }

    public String getUserId() {
        return TKRuntimeProperties.getUserId();
    }

    /**
     * The id is stored even before init, but a config refresh is requested only after init and
     * only for a non-empty id. For example, setAdjustId("") after init stores the empty value and
     * fetches nothing.
     */
    public void setAdjustId(String adjustId) {
        LogTool.i("ZAD:AdManager ->", "setAdjustId: " + adjustId);
        TKRuntimeProperties.setAdjustId(adjustId);
        if (!initialized) {
            LogTool.e("ZAD:AdManager ->", "setAdjustId, AdManager is not initialized yet.");
            return;
        }
        if (adjustId != null && adjustId.length() > 0) {
            AdConfigManager.getInstance().checkAndGetAdConfigFromServer();
        }
    }

    public String getAdjustId() {
        return TKRuntimeProperties.getAdjustId();
    }

    private SharedPreferences prefs;
    private Activity activity;
    private String channel = null;
    /**
     * Static so isProduction works without the instance; false until init assigns it.
     */
    private static boolean production = false;

    private AdManagerCustomizer customizer = null;

    /**
     * These three stay null until init. The public wrappers test them before every use.
     */
    private AdInterstitialManager interstitialManager = null;
    private AdRewardedVideoManager rewardedVideoManager = null;
    private AdBannerManager bannerManager = null;
    /**
     * Created with the instance, unlike the other managers, so getPartnerManager does not return
     * null before init. Its own init runs only through initManagers.
     */
    private AdPartnerManager partnerManager = new AdPartnerManager();
    private ExecutorService executorService = null;

    private AdManager() {
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        LogTool.e("ZAD:AdManager ->", "setChannel:" + channel);
        this.channel = channel;
    }

    public static boolean isProduction() {
        return production;
    }

    public AdPartnerManager getPartnerManager() {
        return partnerManager;
    }

    public AdManagerCustomizer getCustomizer() {
        return customizer;
    }

    /**
     * Delegates to the shared app object, not the field above. logAdvertisingInfo checks the
     * result for null and logs nothing in that case.
     */
    public ExecutorService getExecutorService() {
        return ZenApp.getInstance().getExecutorService();
    }

    /**
     * Overload without a channel; the channel stays null.
     */
    public void init(Activity activity, boolean p, AdManagerCustomizer customizer) {
        init(activity, p, null, customizer);
    }

    /**
     * Rejects a null activity or a repeat call. It then initializes dependencies in this order:
     * shared app, module registration, tracking, SDK bootstrap, cross-promotion and lifecycle
     * callbacks. Only after that does it assign the fields and managers that the public methods
     * check.
     */
    public void init(final Activity activity, boolean p, String channel, AdManagerCustomizer customizer) {
        if (activity == null) {
            LogTool.e("ZAD:AdManager ->", "init Failed, mainActivity is null");
            return;
        }
        if (initialized) {
            LogTool.e("ZAD:AdManager ->", "init Failed, already initialized");
            return;
        }
        long startTime = System.currentTimeMillis();
        // Runs on a background executor so the advertising-id lookup does not block this thread.
        // It receives p and channel as arguments because the fields are assigned further down.
        logAdvertisingInfo(activity, p, channel);

        ZenApp.getInstance().init(activity, p);
        // Set right after the shared app init, so any later init call is rejected.
        initialized = true;

        ZenModuleManager.getInstance().registerModule(this);

        TKManager.getInstance().init(activity, p);
        SdkBootstrap.init(activity);
        CrossPromoteManager.getInstance().init(activity);
        activity.getApplication().registerActivityLifecycleCallbacks(activityLifecycleTracker);
        // The static flag is set here, after logging, so getAdConfigServerUrl and getBiServerUrl
        // see the right value only from this point on.
        AdManager.production = p;
        this.channel = channel;
        this.activity = activity;
        // Private preferences file holding the per-ad-type flags that isAnyAdTypeStored reads; the
        // banner manager also receives it.
        this.prefs = activity.getSharedPreferences("zad_local_setting", Context.MODE_PRIVATE);
        this.customizer = customizer;
        // Managers are only constructed here; their init happens in initManagers.
        this.interstitialManager = new AdInterstitialManager(activity);
        this.rewardedVideoManager = new AdRewardedVideoManager(activity);
        this.bannerManager = new AdBannerManager(this.prefs);

        if (this.customizer != null) {
            AdInstanceCreator.setInstanceCreator(partnerManager);
        }

        // Every TrackingEvent, including the rate-limit failures below, goes through the provider
        // the customizer returns here.
        TrackingEvent.setTrackingProvider(this.customizer.getTrackingProvider(this.activity));
        AdConfigManager.getInstance().init(customizer);

        // Reads the three per-type flags. If none was saved, the partners and ad managers stay
        // uninitialized until setAdTypeEnabled(type, true) or showBanner runs.
        if (isAnyAdTypeStored()) {
            // Ad SDKs are only initialized up front when an ad type was enabled before
            initManagers(activity, customizer);
        }

        // While the age policy applies and no birthday is known, every partner stays off until the
        // user passes the age gate.
        if (prefs.getBoolean("com.zenad.store.needcheckgoogleagepolicy", false)
                && !customizer.createAgePolicy(AdConfigManager.getInstance().getAdPreferences()).isUserBirthdaySet()) {
            // The flag comes from this module's prefs, while the birthday check uses the
            // preferences from AdConfigManager. The lite selector also sets the need-check flag on
            // the partner manager.
            showUserBirthdaySelectorLite();
        }

        // Started on every successful init. Each tick skips managers that are still null.
        startAdIntervalTimer();
        LogTool.i("ZAD:AdManager ->", "AdManager init succeed in channel: %s isProduction: %s time used: %d ms",
                (Object) channel, String.valueOf(p), System.currentTimeMillis() - startTime);
    }

    /**
     * Always posts to the UI thread and inits in a fixed order: partner manager, interstitial,
     * rewarded video, then banner. It is called from init and from every enabling
     * setAdTypeEnabled, so it can run more than once.
     */
    private void initManagers(final Activity activity, final AdManagerCustomizer customizer) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                partnerManager.init(activity, customizer);
                interstitialManager.init(activity);
                rewardedVideoManager.init(activity);
                bannerManager.init(activity, AdConfigManager.getInstance());
            }
        });
    }

    /**
     * Any failure fetching the advertising id is printed, and the log line still goes out with an
     * empty id and the limit flag false.
     */
    private void logAdvertisingInfo(final Context context, final boolean p, final String ch) {
        ExecutorService executor = getExecutorService();
        if (executor != null) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    String advertisingId = "";
                    boolean isLimitEnabled = false;

                    try {
                        AdvertisingIdClient.AdInfo info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                        advertisingId = info.getId();
                        isLimitEnabled = info.isLimitAdTrackingEnabled();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    LogTool.i("ZAD:AdManager ->", "Init ZenAd... Version : 3.1.6, isProduction : " + p
                            + ", advertisingId : " + advertisingId
                            + ", isLimitedAdTrackingEnabled: " + isLimitEnabled
                            + ", in channel: " + ch
                            + ", isTablet: " + DeviceTool.checkIsTablet(getActivity()));
                }
            });
        }
    }

    /**
     * Only clears the flag. The callback already posted still fires once, sees the flag and
     * returns without reposting.
     */
    public void stopAdIntervalTimer() {
        adTimerRunning = false;
    }

    /**
     * The Handler binds to the calling thread's Looper, so this needs a thread that has one, such
     * as the UI thread during init. The first tick runs the outer runnable after 5 s and hops to
     * the UI thread. From then on the inner runnable reposts itself on this handler every 5 s, so
     * later ticks bypass the outer runnable.
     */
    public void startAdIntervalTimer() {
        adTimerRunning = true;
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!adTimerRunning) {
                    LogTool.e("ZAD:AdManager ->", "Timer is stopped.");
                    return;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!adTimerRunning) {
                            LogTool.e("ZAD:AdManager ->", "Timer is stopped.");
                            return;
                        }
                        LogTool.v("ZAD:AdManager ->", "Ad timer.");
                        if (interstitialManager != null) {
                            interstitialManager.checkCacheWithTimer();
                        }
                        if (rewardedVideoManager != null) {
                            rewardedVideoManager.checkCacheWithTimer();
                        }
                        if (bannerManager != null) {
                            bannerManager.cache();
                        }
                        BiddingManager.getInstance().checkAndStartBidding();
                        // Reposts the inner runnable itself, which keeps the loop going until
                        // adTimerRunning is false.
                        handler.postDelayed(this, kAdIntervalMs);
                    }
                });
            }
        }, kAdIntervalMs);
    }

    /**
     * True when any of the three flags saved under the ad-type names is true. False while prefs is
     * still null, which is before init assigns it.
     */
    private boolean isAnyAdTypeStored() {
        if (prefs == null) {
            return false;
        } else {
            boolean isInterstitialCached = prefs.getBoolean("interstitial", false);
            boolean isRewardedVideoCached = prefs.getBoolean("rewardedVideo", false);
            boolean isBannerCached = prefs.getBoolean("banner", false);
            return isInterstitialCached || isRewardedVideoCached || isBannerCached;
        }
    }

    /**
     * Shared by both show paths. A lastShowTime in the future (the clock moved back) is reset to 0
     * so the limit cannot stick. Example: last show at 10,000 ms and a call at 11,500 gives 1,500
     * < 2,000, so it is limited; a call at 12,000 gives 2,000 and passes.
     */
    private boolean isShowRateLimited() {
        if (lastShowTime > Calendar.getInstance().getTimeInMillis()) {
            lastShowTime = 0;
        }
        if (Calendar.getInstance().getTimeInMillis() - lastShowTime < 2 * 1000) {
            LogTool.e("ZAD:AdManager ->", "Request show ad too frequently, 2s interval.");
            return true;
        } else {
            return false;
        }
    }

    public AdInterstitialManager getInterstitialManager() {
        return this.interstitialManager;
    }

    public AdRewardedVideoManager getRewardedVideoManager() {
        return this.rewardedVideoManager;
    }

    public AdBannerManager getBannerManager() {
        return this.bannerManager;
    }

    /**
     * Returns false before init; otherwise the placement decision is the manager's.
     */
    public boolean isInterstitialEnabled(String placement) {
        if (activity == null || interstitialManager == null) {
            LogTool.e("ZAD:AdManager ->", "isInterstitialEnabled failed, mainActivity is null, should call init first.");
            return false;
        }
        return interstitialManager.isPlacementEnabled(placement);
    }

    /**
     * The change is applied on the UI thread. A check made right afterwards from another thread
     * may still see the old value.
     */
    public void setInterstitialEnabled(final String placement, final boolean enabled) {
        if (activity == null || interstitialManager == null) {
            LogTool.e("ZAD:AdManager ->", "setInterstitialEnabled failed, " +
                    "mainActivity is null, should call init first.");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                interstitialManager.setPlacementEnabled(placement, enabled);
            }
        });
    }

    public boolean isRewardedVideoEnabled(String placement) {
        if (activity == null || rewardedVideoManager == null) {
            LogTool.e("ZAD:AdManager ->", "isRewardedVideoEnabled failed, " +
                    "mainActivity is null, should call init first.");
            return false;
        }
        return rewardedVideoManager.isPlacementEnabled(placement);
    }

    public void setRewardedVideoEnabled(final String placement, final boolean enabled) {
        if (activity == null || rewardedVideoManager == null) {
            LogTool.e("ZAD:AdManager ->", "setRewardedVideoEnabled failed, " +
                    "mainActivity is null, should call init first.");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rewardedVideoManager.setPlacementEnabled(placement, enabled);
            }
        });
    }

    /**
     * Unknown ad types return true. Known types return false while their manager is null. The type
     * names match the preference keys read by isAnyAdTypeStored.
     */
    public boolean isAdTypeEnabled(String adType) {
        if (activity == null) {
            LogTool.e("ZAD:AdManager ->", "isAdTypeEnabled failed, " +
                    "mainActivity is null, should call init first.");
            return false;
        }
        if ("interstitial".equals(adType)) {
            return interstitialManager != null && interstitialManager.isEnabled();
        } else if ("rewardedVideo".equals(adType)) {
            return rewardedVideoManager != null && rewardedVideoManager.isEnabled();
        } else if ("banner".equals(adType)) {
            return bannerManager != null && bannerManager.isEnabled();
        }
        return true;
    }

    /**
     * Requires all three managers even though only one is changed. Enabling reruns initManagers
     * every time, even for an unknown type name; disabling only forwards the flag.
     */
    public void setAdTypeEnabled(final String adType, final boolean enabled) {
        if (activity == null || interstitialManager == null || rewardedVideoManager == null || bannerManager == null) {
            LogTool.e("ZAD:AdManager ->", "setAdTypeEnabled failed, " +
                    "mainActivity is null, should call init first.");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ("interstitial".equals(adType)) {
                    interstitialManager.setEnabled(enabled);
                } else if ("rewardedVideo".equals(adType)) {
                    rewardedVideoManager.setEnabled(enabled);
                } else if ("banner".equals(adType)) {
                    bannerManager.setEnabled(enabled);
                }

                if (enabled) {
                    initManagers(activity, customizer);
                }
            }
        });
    }

    /**
     * Listener adds and removes are posted to the UI thread. From a background thread they take
     * effect later, but in call order.
     */
    public void addInterstitialListener(final AdListener listener) {
        if (activity == null || interstitialManager == null) {
            LogTool.e("ZAD:AdManager ->", "addInterstitialListener failed, " +
                    "mainActivity || mInterstitialManager is null, should call init first.");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                interstitialManager.addAdListener(listener);
            }
        });
    }

    public void removeInterstitialListener(final AdListener listener) {
        if (activity == null || interstitialManager == null) {
            LogTool.e("ZAD:AdManager ->", "removeInterstitialListener failed, " +
                    "mainActivity || mInterstitialManager is null, should call init first.");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                interstitialManager.removeAdListener(listener);
            }
        });
    }

    public void addRewardedVideoListener(final AdListener listener) {
        if (activity == null || rewardedVideoManager == null) {
            LogTool.e("ZAD:AdManager ->", "addRewardedVideoListener failed, " +
                    "mainActivity || mRewardedVideoManager is null, should call init first.");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rewardedVideoManager.addAdListener(listener);
            }
        });
    }

    public void removeRewardedVideoListener(final AdListener listener) {
        if (activity == null || rewardedVideoManager == null) {
            LogTool.e("ZAD:AdManager ->", "removeRewardedVideoListener failed, " +
                    "mainActivity || mRewardedVideoManager is null, should call init first.");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rewardedVideoManager.removeAdListener(listener);
            }
        });
    }

    public void addBannerListener(final AdBannerListener listener) {
        if (activity == null || bannerManager == null) {
            LogTool.e("ZAD:AdManager ->", "addBannerListener failed, " +
                    "mainActivity || mBannerManager is null, should call init first.");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bannerManager.addAdBannerListener(listener);
            }
        });
    }

    public void removeBannerListener(final AdBannerListener listener) {
        if (activity == null || bannerManager == null) {
            LogTool.e("ZAD:AdManager ->", "removeBannerListener failed, " +
                    "mainActivity || mBannerManager is null, should call init first.");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bannerManager.removeAdBannerListener(listener);
            }
        });
    }

    /**
     * Checks init, then the shared rate limit. A rejected call sends a rewardedVideo_show event
     * with result false and leaves lastShowTime unchanged, so rejected retries do not extend the
     * wait.
     */
    public void showRewardedVideo(final String slot, final String placement) {
        if (activity == null || rewardedVideoManager == null) {
            LogTool.e("ZAD:AdManager ->", "showRewardedVideo failed, " +
                    "mainActivity || mRewardedVideoManager is null, should call init first.");
            return;
        }

        if (isShowRateLimited()) {
            LogTool.e("ZAD:AdManager ->", "showRewardedVideo failed, " +
                    "this function is called over frequent, try again later.");

            new TrackingEvent("rewardedVideo_show")
                    .put("result", false)
                    .put("slot", slot)
                    .send();
            return;
        } else {
            // Recorded on the calling thread before the show is posted, so the 2-second window
            // starts even if the manager then has no ad to show.
            lastShowTime = Calendar.getInstance().getTimeInMillis();
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rewardedVideoManager.show(slot, placement);
            }
        });

    }

    /**
     * Same flow as showRewardedVideo and the same 2-second window: an interstitial requested 1 s
     * after a rewarded video is rejected.
     */
    public void showInterstitial(final String slot, final String placement) {
        if (activity == null || interstitialManager == null) {
            LogTool.e("ZAD:AdManager ->", "showInterstitial failed, " +
                    "mainActivity || mInterstitialManager is null, should call init first.");
            return;
        }

        if (isShowRateLimited()) {
            LogTool.e("ZAD:AdManager ->", "showInterstitial failed, " +
                    "this function is called over frequent, try again later.");

            new TrackingEvent("interstitial_show")
                    .put("result", false)
                    .put("slot", slot)
                    .send();
            return;
        } else {
            lastShowTime = Calendar.getInstance().getTimeInMillis();
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                interstitialManager.show(slot, placement);
            }
        });
    }

    /**
     * Returns 0 before init; otherwise it reports the banner manager's value, with the pixel
     * variant below.
     */
    public float getBannerHeight() {
        if (bannerManager == null) {
            LogTool.e("ZAD:AdManager ->", "getBannerHeight failed, " +
                    "mBannerManager is null, should call init first.");
            return 0;
        }

        return bannerManager.getBannerHeight();
    }

    public float getBannerHeightInPixels() {
        if (bannerManager == null) {
            LogTool.e("ZAD:AdManager ->", "getBannerHeightInPixels failed, " +
                    "mBannerManager is null, should call init first.");
            return 0;
        }

        return bannerManager.getBannerHeightInPixels();
    }

    /**
     * Uses position 0 and a null target activity, both passed through to the banner manager.
     */
    public void showBanner() {
        showBanner(0, null);
    }

    public void showBanner(int position) {
        showBanner(position, null);
    }

    /**
     * The runnable already runs on the UI thread, so the nested runOnUiThread calls in
     * setAdTypeEnabled and initManagers run immediately. Banners are therefore enabled and the
     * managers initialized before bannerManager.showBanner is called.
     */
    public void showBanner(final int position, final Activity targetActivity) {
        if (activity == null || bannerManager == null) {
            LogTool.e("ZAD:AdManager ->", "showBanner failed, " +
                    "mainActivity || mBannerManager is null, should call init first");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setAdTypeEnabled("banner", true);
                bannerManager.showBanner(position, targetActivity);
            }
        });
    }

    public void hideBanner() {
        if (activity == null || bannerManager == null) {
            LogTool.e("ZAD:AdManager ->", "hideBanner failed, " +
                    "mainActivity || mBannerManager is null, should call init first");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bannerManager.hideBanner();
            }
        });
    }

    /**
     * Returns false before init.
     */
    public boolean isBannerShown() {
        if (bannerManager == null) {
            return false;
        } else {
            return bannerManager.isShown();
        }
    }

    public boolean isBannerShowing() {
        if (bannerManager == null) {
            return false;
        } else {
            return bannerManager.isShowing();
        }
    }

    public boolean hasInterstitial(String placement) {
        if (interstitialManager == null) {
            LogTool.e("ZAD:AdManager ->", "hasInterstitial failed, mInterstitialManager is null, should call init first.");
            return false;
        } else {
            return interstitialManager.hasAd(placement);
        }
    }

    public boolean hasRewardedVideo(String placement) {
        if (rewardedVideoManager == null) {
            LogTool.e("ZAD:AdManager ->", "hasRewardedVideo failed, mRewardedVideoManager is null, should call init first.");
            return false;
        } else {
            return rewardedVideoManager.hasAd(placement);
        }
    }

    /**
     * Returns false unless both fullscreen managers exist, and true when either one is showing.
     */
    public boolean isShowing() {
        if (interstitialManager == null || rewardedVideoManager == null) {
            LogTool.e("ZAD:AdManager ->", "isShowing failed, " +
                    "mInterstitialManager || mRewardedVideoManager is null, should call init first.");
            return false;
        } else {
            return interstitialManager.isShowing() || rewardedVideoManager.isShowing();
        }
    }

    public void showCrossPromoteAd() {
        CrossPromoteManager.getInstance().showCrossPromoteAd();
    }

    /**
     * Returns an empty string until all three managers exist. Otherwise it concatenates, in order,
     * the interstitial, rewarded-video and banner info and the cache-limitation dump.
     */
    public String getAdInfo() {
        if (interstitialManager == null || rewardedVideoManager == null || bannerManager == null) {
            return "";
        } else {
            return interstitialManager.getAdInfo() +
                    rewardedVideoManager.getAdInfo() +
                    bannerManager.getAdInfo() +
                    AdCacheLimitation.getInstance().dump();
        }
    }

    /**
     * Launched from the activity stored at init, not necessarily the one in front.
     */
    public void showBlockPartner() {
        if (activity == null) {
            LogTool.e("ZAD:AdManager ->", "showBlockPartner failed, mainActivity is null, should call init first");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getActivity(), BlockPartnerActivity.class);
                getActivity().startActivity(intent);
            }
        });
    }

    @Override
    public ModuleType getModuleType() {
        return ModuleType.ZENAd;
    }

    @Override
    public String getModuleVersion() {
        // Same version string that logAdvertisingInfo writes in its init log line.
        return "3.1.6";
    }

    @Override
    public void showDebugView() {
        if (activity == null) {
            LogTool.e("ZAD:AdManager ->", "showDebugView failed, mainActivity is null, should call init first");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getActivity(), ZenAdDebugActivity.class);
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * Returns true before init, so callers treat the birthday as set and do not prompt. After init
     * the partner manager's age policy decides.
     */
    public boolean isUserBirthdaySet() {
        if (activity == null || !initialized) {
            LogTool.e("ZAD:AdManager ->", "isUserBirthdaySet invalid return value, should call AdManager.init first.");
            return true;
        }

        return getPartnerManager().getAgePolicyManager().isUserBirthdaySet();
    }

    /**
     * Marks the age check as needed on the calling thread, then opens the landscape or portrait
     * selector on the UI thread.
     */
    public void showUserBirthdaySelector(final boolean useLandscapeActivity) {
        if (activity == null) {
            LogTool.e("ZAD:AdManager ->", "showUserBirthdaySelector failed, mainActivity is null, should call init first");
            return;
        }

        getPartnerManager().setNeedCheckGoogleAgePolicy(true);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (useLandscapeActivity) {
                    Intent intent = new Intent(getActivity(), UserBirthdaySelectorLandscapeActivity.class);
                    getActivity().startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), UserBirthdaySelectorPortraitActivity.class);
                        getActivity().startActivity(intent);
                }
            }
        });
    }

    /**
     * Same flow as showUserBirthdaySelector but with the lite activity; init calls it when the
     * stored flag is on and no birthday is set.
     */
    public void showUserBirthdaySelectorLite() {
        if (activity == null) {
            LogTool.e("ZAD:AdManager ->", "showUserBirthdaySelectorLite failed, mainActivity is null, should call init first.");
            return;
        }

        getPartnerManager().setNeedCheckGoogleAgePolicy(true);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getActivity(), UserBirthdaySelectorLiteActivity.class);
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * Ignored with a log before init; afterwards forwarded to the partner manager.
     */
    public void setNeedCheckGoogleAgePolicy(boolean need) {
        if (activity == null) {
            LogTool.e("ZAD:AdManager ->", "setNeedCheckGoogleAgePolicy failed, mainActivity is null, should call init first.");
            return;
        }
        getPartnerManager().setNeedCheckGoogleAgePolicy(need);
    }

    public void shareLog() {
        if (activity == null) {
            LogTool.e("ZAD:AdManager ->", "share log failed, mainActivity is null, should call init first.");
            return;
        }
        LogTool.shareLog(getActivity());
    }

    public Activity getActivity() {
        return this.activity;
    }

    /**
     * Returns the same activity as getActivity, the one given to init.
     */
    public Activity getCurrentActivity() {
        return this.getActivity();
    }

    /**
     * Returns the application context of the init activity, or null before init.
     */
    public Context getContext() {
        if (this.activity != null) {
            return this.activity.getApplicationContext();
        } else {
            return null;
        }
    }
}
