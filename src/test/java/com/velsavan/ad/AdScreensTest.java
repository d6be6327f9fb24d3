/*
 * Tests the ad layer's own screens: the debug placement list and partner blocking, the auto test
 * runs for caching and for server ban rules, and the birthday age gate. setUp resets the layer,
 * starts the app and runs six looper seconds, so the default interstitial is cached before each
 * test. tearDown resets the layer again. List rows are read as text by building each row through
 * its adapter and walking its view tree.
 */
package com.velsavan.ad;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdActivity;
import com.velsavan.ad.manager.AgePolicyManager;
import com.velsavan.ad.ui.BlockPartnerActivity;
import com.velsavan.ad.ui.UserBirthdaySelectorLiteActivity;
import com.velsavan.ad.ui.ZenAdDebugActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.Calendar;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdScreensTest {

    @Before
    public void setUp() throws IOException {
        StubServer.start();
        System.clearProperty("ads.nofill");
        AdLayerFixture.resetLayer();
        AdLayerFixture.startApp();
        AdLayerFixture.runFor(6);
    }

    @After
    public void tearDown() {
        AdLayerFixture.resetLayer();
    }

    /**
     * getView with a null convertView builds a new row, so the text reflects the adapter's data at
     * call time, not what the list last drew.
     */
    private static String rowText(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        StringBuilder sb = new StringBuilder();
        collectText(row, sb);
        return sb.toString();
    }

    /**
     * Walks the tree depth-first and appends the text of every TextView, one per line. Subclasses
     * such as Button count as text, and other leaf views are skipped.
     */
    private static void collectText(View view, StringBuilder sb) {
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), sb);
            }
        }
    }

    @Test
    public void debugScreenListsPlacementsAndBlockingAPartnerKeepsItsUnitsOut() {
        // The debug screen is opened through the manager, so the intent it sends is checked before
        // the activity is built from it.
        AdManager.getInstance().showDebugView();
        Intent intent = AdLayerFixture.nextStartedActivity();
        assertEquals(ZenAdDebugActivity.class.getName(), intent.getComponent().getClassName());
        ZenAdDebugActivity debug = Robolectric.buildActivity(ZenAdDebugActivity.class, intent).setup().get();

        ListView slots = debug.findViewById(R.id.zad_debug_slot_list);
        // Row 0 is the ad type header, and row 1 is the default placement with its cached count.
        assertTrue(rowText(slots, 0).startsWith("interstitial - enabled"));
        String placement = rowText(slots, 1);
        assertTrue(placement, placement.startsWith("default - enabled - cached 2"));
        assertTrue(placement, placement.contains("admob : ca-app-pub-3940256099942544/1033173712"));

        BlockPartnerActivity block = Robolectric.buildActivity(BlockPartnerActivity.class).setup().get();
        ListView partners = block.findViewById(R.id.partner_list_view);
        int admob = -1;
        // Takes the row whose text starts with admob. If several rows match, the last one wins.
        for (int i = 0; i < partners.getAdapter().getCount(); i++) {
            if (rowText(partners, i).startsWith("admob")) {
                admob = i;
            }
        }
        // Clicking a partner's row in the block list should disable that partner in the partner
        // manager.
        partners.performItemClick(partners.getAdapter().getView(admob, null, partners), admob, admob);
        assertFalse(AdManager.getInstance().getPartnerManager().isPartnerEnabled("admob"));

        // Clearing the cache and recaching without the load interval makes the placement load
        // again now, under the new block.
        AdManager.getInstance().getInterstitialManager().clearCachedAds();
        AdManager.getInstance().getInterstitialManager().getPlacement("default").cacheWithoutLoadInterval();
        AdLayerFixture.runFor(6);
        String reloaded = rowText(slots, 1);
        assertTrue(reloaded, reloaded.startsWith("default - enabled - cached 2"));
        // The debug row still lists the admob unit, marked idle, while the loop below checks that
        // no cached instance belongs to admob.
        assertTrue(reloaded, reloaded.contains("admob : ca-app-pub-3940256099942544/1033173712 , ecpm : 3.0 - idle"));
        for (com.velsavan.ad.model.bo.AdInstance cached : AdManager.getInstance().getInterstitialManager()
                .getPlacement("default").getAdInstanceArray()) {
            assertFalse("admob".equals(cached.adunit.partner));
        }
    }

    @Test
    public void debugListShowsThePlacementAsItIsWhenTheScreenComesBackFromAnAd() {
        // Opens the debug screen directly instead of through the manager. Clicking row 1 is
        // expected to start the default placement's ad.
        ActivityController<ZenAdDebugActivity> controller = Robolectric.buildActivity(ZenAdDebugActivity.class).setup();
        ListView slots = controller.get().findViewById(R.id.zad_debug_slot_list);
        slots.performItemClick(slots.getChildAt(1), 1, 1);
        // The debug screen is paused and stopped as it would be under the ad. It is brought back
        // only after the ad closes and six seconds run, so the placement can recache.
        controller.pause().stop();
        AdActivity ad = Robolectric.buildActivity(AdActivity.class, AdLayerFixture.nextStartedActivity()).setup().get();
        AdLayerFixture.runFor(1);
        ad.findViewById(android.R.id.closeButton).performClick();
        AdLayerFixture.runFor(6);
        controller.restart().start().resume();
        AdLayerFixture.runFor(1);

        StringBuilder shown = new StringBuilder();
        collectText(slots.getChildAt(1), shown);
        // The row is read from the list itself, not rebuilt through the adapter, so it must
        // already show the current state after the screen resumes.
        assertTrue(shown.toString(), shown.toString().contains("admob : ca-app-pub-3940256099942544/1033173712 , ecpm : 3.0 - idle"));
    }

    @Test
    public void cacheAllInterstitialsReportsUnitsThePlacementDroppedForItsLimitAsLoaded() {
        ZenAdDebugActivity debug = Robolectric.buildActivity(ZenAdDebugActivity.class).setup().get();
        // Opens the auto test panel and then starts its cache-all-interstitials run. The 51 looper
        // seconds give the run time to finish.
        debug.findViewById(R.id.zad_debug_autotest).performClick();
        debug.findViewById(R.id.test_cache_all_inter_ad).performClick();
        AdLayerFixture.runFor(51);

        String log = ((TextView) debug.findViewById(R.id.auto_test_info)).getText().toString();
        // No unit may report false. A unit that loaded but was dropped because the placement keeps
        // at most 2 still counts as true.
        assertFalse(log, log.contains("result: false"));
        assertTrue(log, log.contains("facebook:fb_inter_default with result: true\nTest desc: loaded, dropped: the placement keeps at most 2"));
    }

    @Test
    public void ageGateOkNeedsAWholeDateAndStoresTheBirthday() {
        AdManager.getInstance().showUserBirthdaySelectorLite();
        UserBirthdaySelectorLiteActivity gate = Robolectric.buildActivity(UserBirthdaySelectorLiteActivity.class,
                AdLayerFixture.nextStartedActivity()).setup().get();
        AdLayerFixture.runFor(1);
        Button ok = gate.findViewById(R.id.birthday_button_ok);
        Spinner day = gate.findViewById(R.id.birthday_day_spinner);
        Spinner month = gate.findViewById(R.id.birthday_month_spinner);
        Spinner year = gate.findViewById(R.id.birthday_year_spinner);

        // Index 1 of the day and month spinners gives day 1 and January, as asserted below, so
        // index 0 holds no date part and OK stays off.
        day.setSelection(1);
        month.setSelection(1);
        AdLayerFixture.runFor(1);
        assertFalse("no year yet", ok.isEnabled());
        // Year index 20 is expected to give max(current year, 2019) minus 19. OK enables only once
        // all three spinners hold a value.
        year.setSelection(20);
        AdLayerFixture.runFor(1);
        assertTrue(ok.isEnabled());

        ok.performClick();
        // OK stores the birthday in the age policy manager and finishes the gate.
        AgePolicyManager agePolicy = AdManager.getInstance().getPartnerManager().getAgePolicyManager();
        assertTrue(agePolicy.isUserBirthdaySet());
        Calendar birthday = Calendar.getInstance();
        birthday.setTime(agePolicy.getUserBirthday());
        assertEquals(1, birthday.get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.JANUARY, birthday.get(Calendar.MONTH));
        assertEquals(Math.max(Calendar.getInstance().get(Calendar.YEAR), 2019) - 19, birthday.get(Calendar.YEAR));
        assertTrue(gate.isFinishing());
    }
    @Test
    public void autoTestRunsTheServerBanRules() throws InterruptedException {
        ZenAdDebugActivity debug = Robolectric.buildActivity(ZenAdDebugActivity.class).setup().get();
        debug.findViewById(R.id.zad_debug_autotest).performClick();
        debug.findViewById(R.id.test_ban_partner_by_server).performClick();

        final TextView info = debug.findViewById(R.id.auto_test_info);
        // The log is split on "Test finished", so four pieces means three finished rules. Waiting
        // happens on the real clock, for up to 10 s.
        AdLayerFixture.waitUntil("three rule results", 10000,
                () -> info.getText().toString().split("Test finished").length == 4);
        String log = info.getText().toString();
        assertTrue(log, log.contains("Test finished: normal config test with result: true"));
        assertTrue(log, log.contains("Test finished: admob disable rule with result: true"));
        assertTrue(log, log.contains("Test finished: facebook < 5.5.0 disable rule with result: true"));
    }
    @Test
    public void ageGateOpensAtStartWhileThePolicyAppliesWithoutABirthday() {
        // With the age policy on and no birthday stored, the partner manager turns admob off at
        // once.
        AdManager.getInstance().setNeedCheckGoogleAgePolicy(true);
        assertFalse("no partner may serve before the age is known",
                AdManager.getInstance().getPartnerManager().isPartnerEnabled("admob"));

        // The policy setting survives the reset, so the next start opens the birthday gate as its
        // first started activity.
        AdLayerFixture.resetLayer();
        AdLayerFixture.startApp();
        Intent gate = AdLayerFixture.nextStartedActivity();
        assertEquals(UserBirthdaySelectorLiteActivity.class.getName(), gate.getComponent().getClassName());
    }
}
