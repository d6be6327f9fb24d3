/*
 * Exercises the ad layer end to end under Robolectric. It covers starting through LoadActivity,
 * caching the default interstitial from the bundled or stored config, interstitial and rewarded
 * video shows reaching listeners, falling back in the waterfall on no fill, partner bans and
 * device rules, the show rate limit, and banners. Each test starts StubServer, resets the
 * singleton layer before and after, and clears the ads.nofill property. Shows are detected through
 * recorded activity intents, and the ad screens are then built by hand from those intents.
 */
package com.velsavan.ad;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.applovin.adview.AppLovinFullscreenActivity;
import com.google.android.gms.ads.AdActivity;
import com.prirovik.slideshow.main.LoadActivity;
import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.bo.Placement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdLayerTest {
    /**
     * Used by both the recorder and the rewarded video listener. JUnit creates a fresh test
     * instance per test, so the list starts empty each time.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Records interstitial callbacks as "kind slot customParams" strings and leaves out the
     * rewarded flag of onAdClosed.
     */
    private final AdListener recorder = new AdListener() {
        @Override
        public void onAdOpened(String slot, String customParams) {
            events.add("opened " + slot + " " + customParams);
        }

        @Override
        public void onAdOpenFailed(String slot, String customParams) {
            events.add("failed " + slot + " " + customParams);
        }

        @Override
        public void onAdClosed(String slot, String customParams, boolean rewarded) {
            events.add("closed " + slot + " " + customParams);
        }
    };

    @Before
    public void setUp() throws IOException {
        StubServer.start();
        // ads.nofill is a JVM-wide system property set by firstPartnerFailingFallsToTheNext, so it
        // is cleared on both sides of each test to keep one test's no-fill partner out of the
        // others.
        System.clearProperty("ads.nofill");
        AdLayerFixture.resetLayer();
    }

    @After
    public void tearDown() {
        System.clearProperty("ads.nofill");
        AdLayerFixture.resetLayer();
    }

    /**
     * Usable only after startApp, because resetLayer nulls the interstitial manager.
     */
    private static Placement defaultInterstitial() {
        return AdManager.getInstance().getInterstitialManager().getPlacement("default");
    }

    /**
     * Lists the partner of each cached instance in array order, which the assertions read as best
     * first.
     */
    private static List<String> cachedPartners() {
        List<String> partners = new ArrayList<>();
        for (AdInstance instance : defaultInterstitial().getAdInstanceArray()) {
            partners.add(instance.adunit.partner);
        }
        return partners;
    }

    @Test
    public void initWithBundledConfigCachesTheInterstitial() {
        AdLayerFixture.startApp();
        // Nothing is cached right after start, because loading waits for the layer's timer, so
        // looper time has to run first.
        assertFalse(AdManager.getInstance().hasInterstitial("default"));

        AdLayerFixture.runFor(6);

        assertTrue(AdManager.getInstance().hasInterstitial("default"));
        // The bundled ad_config.json lists four partners.
        assertEquals(4, AdConfigManager.getInstance().getAdPartnerList().size());
        // maxCacheCount 2 keeps the two best units of the waterfall
        assertEquals("[admob, applovinMax]", cachedPartners().toString());
    }

    @Test
    public void showThenCloseReachesTheListener() {
        AdLayerFixture.startApp();
        AdLayerFixture.runFor(6);
        // The listener is added after caching, so only the open and close events of the show below
        // are recorded.
        AdManager.getInstance().addInterstitialListener(recorder);

        AdManager.getInstance().showInterstitial("default", "next");
        // Robolectric only records the intent the show sends, so the test builds AdActivity from
        // it to play the ad.
        Intent shown = AdLayerFixture.nextStartedActivity();
        assertEquals(AdActivity.class.getName(), shown.getComponent().getClassName());
        AdActivity ad = Robolectric.buildActivity(AdActivity.class, shown).setup().get();
        AdLayerFixture.runFor(1);
        assertTrue(AdManager.getInstance().isShowing());

        // Closing should finish the ad screen and, once the looper runs, report closed with the
        // same slot and customParams that were passed to showInterstitial.
        ad.findViewById(android.R.id.closeButton).performClick();
        AdLayerFixture.runFor(1);

        assertEquals("[opened default next, closed default next]", events.toString());
        assertTrue(ad.isFinishing());
        assertFalse(AdManager.getInstance().isShowing());
    }

    @Test
    public void firstPartnerFailingFallsToTheNext() {
        // With admob answering no fill, the two cached units are the next two in the waterfall,
        // and the show opens the AppLovin full-screen activity.
        System.setProperty("ads.nofill", "admob");
        AdLayerFixture.startApp();
        AdLayerFixture.runFor(6);

        assertEquals("[applovinMax, applovin]", cachedPartners().toString());
        AdManager.getInstance().showInterstitial("default", "surprise");
        assertEquals(AppLovinFullscreenActivity.class.getName(),
                AdLayerFixture.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showsAreRateLimitedToOneIn2Seconds() throws InterruptedException {
        AdLayerFixture.startApp();
        AdLayerFixture.runFor(6);

        AdManager.getInstance().showInterstitial("default", "next");
        assertNotNull(AdLayerFixture.nextStartedActivity());
        // The first intent was consumed above, so null here means the second show started nothing.
        AdManager.getInstance().showInterstitial("default", "next");
        assertNull("a second show within 2 s is refused", AdLayerFixture.nextStartedActivity());

        // Real time is slept and the looper is not advanced. After 2 s a show is accepted again.
        Thread.sleep(2000);
        AdManager.getInstance().showInterstitial("default", "next");
        assertNotNull(AdLayerFixture.nextStartedActivity());
    }

    @Test
    public void bannedPartnerAndBadDeviceKeepUnitsOut() throws IOException {
        // The activity is created but not set up, so the layer does not start. It is used only to
        // read the asset and write the stored config before the real start.
        LoadActivity probe = Robolectric.buildActivity(LoadActivity.class).get();
        String config;
        try (InputStream in = probe.getAssets().open("ad_config.json")) {
            config = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        SharedPreferences prefs = probe.getSharedPreferences("zad_local_setting", Context.MODE_PRIVATE);
        // The stored config is the bundled one with admob's banned flag set to true. The literal
        // must match the asset text exactly, or replace changes nothing and the cache check fails.
        prefs.edit().putString("com.zenad.store.config",
                config.replace("{\"name\": \"admob\", \"banned\": false", "{\"name\": \"admob\", \"banned\": true")).commit();

        AdLayerFixture.startApp();
        AdLayerFixture.runFor(6);
        assertFalse(cachedPartners().contains("admob"));
        assertEquals("[applovinMax, applovin]", cachedPartners().toString());

        // Build.VERSION.SDK_INT and Build.DEVICE are static fields shared by every test, so they
        // are saved first and restored in finally. isPartnerEnabled is expected to apply the
        // device rule to these values at call time, after the start.
        int sdk = Build.VERSION.SDK_INT;
        String device = Build.DEVICE;
        try {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
            ReflectionHelpers.setStaticField(Build.class, "DEVICE", "crosshatch");
            assertFalse("admob is kept off a listed device", AdManager.getInstance().getPartnerManager().isPartnerEnabled("admob"));
            assertTrue(AdManager.getInstance().getPartnerManager().isPartnerEnabled("facebook"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            ReflectionHelpers.setStaticField(Build.class, "DEVICE", device);
        }
    }

    @Test
    public void serverConfigIsStoredAndUsedAtTheNextStart() throws InterruptedException {
        final LoadActivity first = AdLayerFixture.startApp();
        final SharedPreferences prefs = first.getSharedPreferences("zad_local_setting", Context.MODE_PRIVATE);
        // The server reply is awaited on the real clock with waitUntil, for up to 10 s, instead of
        // with runFor.
        AdLayerFixture.waitUntil("the server config", 10000, () -> prefs.contains("com.zenad.store.config"));
        assertTrue(prefs.getString("com.zenad.store.config", "").contains("applovin_inter_server"));

        // The second start reads the stored server config, so its waterfall order and top unit
        // differ from those of the bundled config.
        AdLayerFixture.resetLayer();
        AdLayerFixture.startApp();
        AdLayerFixture.runFor(6);

        assertEquals("[applovin, admob]", cachedPartners().toString());
        assertEquals("applovin_inter_server", defaultInterstitial().getTopAdInstance().adunit.id);
    }
    @Test
    public void rewardedVideoShowsAndRewards() {
        AdLayerFixture.startApp();
        // Rewarded video is switched on before the caching time runs, so the placement gets
        // loaded.
        AdManager.getInstance().setAdTypeEnabled("rewardedVideo", true);
        AdLayerFixture.runFor(6);
        assertTrue(AdManager.getInstance().hasRewardedVideo("default"));
        // This listener logs the rewarded flag but not customParams, and closing through the close
        // button is expected to report rewarded=true.
        AdManager.getInstance().addRewardedVideoListener(new AdListener() {
            @Override
            public void onAdOpened(String slot, String customParams) {
                events.add("opened " + slot);
            }

            @Override
            public void onAdOpenFailed(String slot, String customParams) {
                events.add("failed " + slot);
            }

            @Override
            public void onAdClosed(String slot, String customParams, boolean rewarded) {
                events.add("closed " + slot + " rewarded=" + rewarded);
            }
        });

        AdManager.getInstance().showRewardedVideo("default", "bonus");
        AdActivity ad = Robolectric.buildActivity(AdActivity.class, AdLayerFixture.nextStartedActivity()).setup().get();
        AdLayerFixture.runFor(1);
        ad.findViewById(android.R.id.closeButton).performClick();
        AdLayerFixture.runFor(1);

        assertEquals("[opened default, closed default rewarded=true]", events.toString());
    }

    /**
     * Cuts the asset at its last closing brace and appends bannerPart as one more top-level
     * member, so "{...}" becomes "{..., bannerPart}". bannerPart must therefore be a bare
     * key-value pair. The result is stored as the local config and the app is started.
     */
    private static LoadActivity startWithStoredConfig(String bannerPart) throws IOException {
        LoadActivity probe = Robolectric.buildActivity(LoadActivity.class).get();
        String config;
        try (InputStream in = probe.getAssets().open("ad_config.json")) {
            config = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        config = config.substring(0, config.lastIndexOf('}')) + ", " + bannerPart + "}";
        probe.getSharedPreferences("zad_local_setting", Context.MODE_PRIVATE).edit()
                .putString("com.zenad.store.config", config).commit();
        return AdLayerFixture.startApp();
    }

    /**
     * True if any direct child of the content frame is an AdView, which is where the banner is
     * expected to be added.
     */
    private static boolean showsBanner(LoadActivity activity) {
        android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof com.google.android.gms.ads.AdView) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void bannersShowThroughTheV2AndV1Managers() throws IOException {
        // One admob banner unit, used by both the banner2 and the banner configs below.
        String unit = "{\"id\": \"ca-app-pub-3940256099942544/6300978111\", \"partner\": \"admob\", \"ecpm\": 1.0}";
        // A "banner2" config is expected to go through the V2 manager. The resetLayer between the
        // two halves lets a fresh start load the V1 "banner" config.
        LoadActivity v2 = startWithStoredConfig("\"banner2\": {\"isFullWidth\": true, \"placements\": [{\"slot\": \"default\", "
                + "\"adunitGroup\": {\"banners\": {\"adunits\": [" + unit + "]}}}]}");
        AdLayerFixture.runFor(1);
        AdManager.getInstance().showBanner(0, v2);
        AdLayerFixture.runFor(2);
        assertTrue(AdManager.getInstance().isBannerShowing());
        assertTrue(showsBanner(v2));
        // hideBanner removes the view at once, with no looper time.
        AdManager.getInstance().hideBanner();
        assertFalse(showsBanner(v2));

        AdLayerFixture.resetLayer();
        LoadActivity v1 = startWithStoredConfig("\"banner\": {\"adunits\": [" + unit + "]}");
        AdLayerFixture.runFor(1);
        AdManager.getInstance().showBanner(0, v1);
        AdLayerFixture.runFor(2);
        assertTrue(AdManager.getInstance().isBannerShowing());
        assertTrue(showsBanner(v1));
    }

    @Test
    public void aBannerThatArrivesLateIsHiddenWhenItsScreenIsDestroyed() throws IOException {
        String unit = "{\"id\": \"ca-app-pub-3940256099942544/6300978111\", \"partner\": \"admob\", \"ecpm\": 1.0}";
        startWithStoredConfig("\"banner2\": {\"isFullWidth\": true, \"placements\": [{\"slot\": \"default\", "
                + "\"adunitGroup\": {\"banners\": {\"adunits\": [" + unit + "]}}}]}");
        // A second screen is set up so the test can destroy the screen that asked for the banner.
        ActivityController<LoadActivity> controller = Robolectric.buildActivity(LoadActivity.class).setup();
        AdManager.getInstance().showBanner(0, controller.get());
        // The banner is not showing until the looper runs and the ad arrives.
        assertFalse(AdManager.getInstance().isBannerShowing());
        AdLayerFixture.runFor(2);
        assertTrue(showsBanner(controller.get()));

        // Destroying the screen clears the showing state at once, and a new screen can then get
        // its own banner.
        controller.pause().stop().destroy();
        assertFalse("the banner leaves with its screen", AdManager.getInstance().isBannerShowing());
        LoadActivity next = Robolectric.buildActivity(LoadActivity.class).setup().get();
        AdManager.getInstance().showBanner(0, next);
        AdLayerFixture.runFor(2);
        assertTrue(showsBanner(next));
    }
}
