/*
 * Gives the ad tests helpers to reset the AdManager, AdConfigManager and BiddingManager singletons
 * by reflection, to start the app through LoadActivity, and to advance the Robolectric main
 * looper. resetLayer first unregisters the old managers from the default EventBus. It then clears
 * AdManager's flags, times and held references, swaps in fresh partner and lifecycle objects, and
 * empties the config collections. Work queued on the main thread runs only when a test idles the
 * looper, through runFor or waitUntil, after each step that posts work.
 */
package com.velsavan.ad;

import android.content.Intent;
import android.os.Looper;

import com.prirovik.slideshow.main.LoadActivity;
import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.ad.manager.AdPartnerManager;
import com.velsavan.ad.manager.BiddingManager;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers for the ad layer. The layer is a process singleton that refuses a second init, so
 * each test puts it back to its never-started state (as a fresh process would have it) before and
 * after it, and starts it the way the app does, from LoadActivity.
 */
final class AdLayerFixture {
    private AdLayerFixture() {
    }

    static void resetLayer() {
        AdManager manager = AdManager.getInstance();
        // The banner controller sits inside the banner manager's bannerImpl field, so it is read
        // out to be unregistered as well, and with no banner manager there is nothing to read.
        Object bannerController = manager.getBannerManager() == null ? null
                : ReflectionHelpers.getField(manager.getBannerManager(), "bannerImpl");
        // Unregistering comes before the fields are nulled, because afterwards the old subscribers
        // could no longer be reached. Managers that were never created are null and are skipped.
        for (Object subscriber : new Object[]{manager.getInterstitialManager(), manager.getRewardedVideoManager(),
                manager.getPartnerManager(), bannerController}) {
            if (subscriber != null && EventBus.getDefault().isRegistered(subscriber)) {
                EventBus.getDefault().unregister(subscriber);
            }
        }
        // Clearing initialized lets the next startApp run init again.
        ReflectionHelpers.setField(manager, "initialized", false);
        ReflectionHelpers.setField(manager, "adTimerRunning", false);
        ReflectionHelpers.setField(manager, "lastShowTime", 0L);
        ReflectionHelpers.setField(manager, "activity", null);
        ReflectionHelpers.setField(manager, "prefs", null);
        ReflectionHelpers.setField(manager, "customizer", null);
        ReflectionHelpers.setField(manager, "interstitialManager", null);
        ReflectionHelpers.setField(manager, "rewardedVideoManager", null);
        ReflectionHelpers.setField(manager, "bannerManager", null);
        // partnerManager and activityLifecycleTracker get fresh instances instead of null, because
        // the tests call getPartnerManager() and expect an object.
        ReflectionHelpers.setField(manager, "partnerManager", new AdPartnerManager());
        ReflectionHelpers.setField(manager, "activityLifecycleTracker", new ActivityLifecycleTracker());

        AdConfigManager config = AdConfigManager.getInstance();
        // Emptying the config collections and clearing configRequested makes the next start load
        // its config anew.
        ReflectionHelpers.setField(config, "testDeviceList", new ArrayList<>());
        ReflectionHelpers.setField(config, "adPartnerList", new ArrayList<>());
        ReflectionHelpers.setField(config, "interstitialPlacementMap", new HashMap<>());
        ReflectionHelpers.setField(config, "rewardedVideoPlacementMap", new HashMap<>());
        ReflectionHelpers.setField(config, "banner2PlacementMap", new HashMap<>());
        ReflectionHelpers.setField(config, "adBannerList", new ArrayList<>());
        ReflectionHelpers.setField(config, "configRequested", false);
        ReflectionHelpers.setField(BiddingManager.getInstance(), "instanceGroups", new HashMap<>());
    }

    /**
     * Starts the home screen, which starts the layer with the interstitial type enabled.
     */
    static LoadActivity startApp() {
        // setup() takes the activity through create, start and resume in one call.
        return Robolectric.buildActivity(LoadActivity.class).setup().get();
    }

    /**
     * Lets the layer's timer tick (every 5 s) and the stand-in networks answer.
     */
    static void runFor(long seconds) {
        // Advances the looper clock one second per step, so runFor(6) covers one tick of the 5 s
        // timer plus one more second for the work that tick posts.
        for (long i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /**
     * Polls on the real clock. Between checks it idles the main looper and sleeps 20 ms, so work
     * arriving from outside the looper, such as the server config reply, can land. It fails the
     * test once timeoutMs passes without the condition holding.
     */
    static void waitUntil(String what, long timeoutMs, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static Intent nextStartedActivity() {
        // Pops the next recorded startActivity intent, or null if there is none. Each call
        // consumes one intent, which the rate limit test relies on.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
