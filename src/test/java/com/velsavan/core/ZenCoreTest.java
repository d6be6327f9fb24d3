/*
 * Robolectric tests of the core module, run against the stub server with the device locale set to
 * Germany. The tests cover the privacy answer and the country-region lookup, the EU consent dialog
 * and what it stores in "zencore_pref", a review request through Play's fake review manager, and
 * the debug screen that lists the modules. The consent tests first call checkPrivacyWithServer, so
 * the expected policy url is already stored before the dialog is prompted.
 */
package com.velsavan.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.velsavan.core.ui.ZenCoreDebugActivity;
import com.velsavan.tracking.manager.TKManager;
import com.velsavan.tracking.ui.TKDebugActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZenCoreTest {
    private Locale locale;
    private Activity activity;
    private SharedPreferences prefs;
    private String policyUrl;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        locale = Locale.getDefault();
        // The test expects the region "DE-BE" for this Germany default locale.
        Locale.setDefault(Locale.GERMANY);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZenApp.getInstance().init(activity, false);
        prefs = activity.getSharedPreferences("zencore_pref", Context.MODE_PRIVATE);
        // The expected policy url is the privacy host property with its "/core/get_privacy" path
        // swapped for "/core/privacy-policy.html". This is the value the client should store once
        // the server answers.
        policyUrl = System.getProperty("host.privacy").replace("/core/get_privacy", "/core/privacy-policy.html");
    }

    @After
    public void tearDown() {
        // Restores the locale saved in setUp, so later tests in the same JVM do not run under
        // Germany.
        Locale.setDefault(locale);
    }

    private void checkPrivacyWithServer() throws InterruptedException {
        // Starts the privacy check, then polls until the stored current policy url equals the
        // expected one. Waits idles the main looper on each poll, so callbacks posted there can
        // run.
        ZenApp.getInstance().getUserConsent().initUserConsent(activity, false);
        Waits.until("the privacy answer", 10000,
                () -> policyUrl.equals(prefs.getString("com.velsavan.core.current.privacy.policy.url", null)));
    }

    @Test
    public void privacyAnswerComesFromTheServerForTheDeviceLocale() throws Exception {
        checkPrivacyWithServer();
        ZenUserConsent consent = ZenApp.getInstance().getUserConsent();
        // The country and region come from the location reader, which has its own status, so the
        // test waits for Done before reading it.
        Waits.until("country and region", 5000,
                () -> consent.locationReader.getCheckStatus() == ZenUserConsent.CHECK_PRIVACY_STATUS.Done);
        assertEquals("DE-BE", consent.locationReader.getCountryRegion());
    }

    @Test
    public void euConsentDialogStoresTheAcceptance() throws Exception {
        checkPrivacyWithServer();
        final List<String> heard = new ArrayList<>();
        // The listener appends each callback in order, so the asserted list also checks the
        // sequence of the callbacks.
        ZenUserConsentListener listener = new ZenUserConsentListener() {
            @Override
            public void onUserConsentPromptedResult(boolean isPrompted) {
                heard.add("prompted:" + isPrompted);
            }

            @Override
            public void onUserConsentAccepted() {
                heard.add("accepted");
            }
        };
        ZenApp.getInstance().promptUserConsent(activity, listener);
        // The dialog is shown through the main looper, so the looper is idled before the latest
        // dialog is read.
        shadowOf(activity.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog);
        TextView message = dialog.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("privacy policy"));
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the click handling, which stores the consent and notifies the listener.
        shadowOf(activity.getMainLooper()).idle();

        assertTrue(prefs.getBoolean("com.velsavan.core.got.user.consent", false));
        assertEquals(policyUrl, prefs.getString("com.velsavan.core.got.user.consent.privacy.policy.url", null));
        assertEquals("gdpr", prefs.getString("com.velsavan.core.got.user.consent.type", null));
        // The first prompt reports prompted:true, followed by accepted.
        assertEquals("[prompted:true, accepted]", heard.toString());

        // On the second prompt, consent is already stored for the same url. The third entry, at
        // index 2, is prompted:false.
        ZenApp.getInstance().promptUserConsent(activity, listener);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("consented to this url already", "prompted:false", heard.get(2));
    }

    /** Play's own fake review manager in place of the Play Store service, which is not on this device. */
    @Implements(ReviewManagerFactory.class)
    public static class ShadowReviewManagerFactory {
        /**
         * Replaces the static factory, so requestReview gets a FakeReviewManager instead of
         * reaching the Play Store service.
         */
        @Implementation
        public static ReviewManager create(Context context) {
            return new FakeReviewManager(context);
        }
    }

    @Test
    @Config(shadows = ShadowReviewManagerFactory.class, instrumentedPackages = "com.google.android.play.core.review")
    public void reviewCallsBack() throws Exception {
        AtomicBoolean completed = new AtomicBoolean();
        ZenApp.getInstance().requestReview(() -> completed.set(true));
        // The callback may arrive after other work has run. Polling with Waits gives it up to 10
        // seconds while the main looper is idled.
        Waits.until("the review callback", 10000, completed::get);
    }

    @Test
    public void debugScreenOpensTheModuleViews() throws Exception {
        // The tracking manager is initialised first, and the test then expects a "ZenTracking" row
        // in the debug list.
        TKManager.getInstance().init(activity, false);
        ZenModuleManager.getInstance().showDebugView(activity);
        // showDebugView starts the debug activity from the given activity, so the intent is read
        // from that activity's shadow.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZenCoreDebugActivity.class.getName(), intent.getComponent().getClassName());

        Activity debug = Robolectric.buildActivity(ZenCoreDebugActivity.class, intent).setup().get();
        ViewGroup list = debug.findViewById(R.id.zen_debug_list);
        Button tracking = null;
        List<String> titles = new ArrayList<>();
        // Rows hold either a module button or a titled value. Buttons are scanned for the tracking
        // module, and titles are collected so the consent rows can be checked.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            Button button = row.findViewById(R.id.zen_item_button);
            TextView title = row.findViewById(R.id.zen_item_title);
            if (button != null && button.getText().toString().startsWith("ZenTracking")) {
                tracking = button;
            }
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        assertTrue("consent rows listed: " + titles, titles.contains("isInEU") && titles.contains("privacyPolicyUrl"));
        assertNotNull("tracking module listed", tracking);
        tracking.performClick();
        // TKManager may hold an activity from an earlier test, so the started intent is read
        // through that activity's own instrumentation.
        Intent opened = Waits.nextStartedFrom(TKManager.getInstance().getActivity());
        assertEquals(TKDebugActivity.class.getName(), opened.getComponent().getClassName());
        // Opening the tracking debug screen must leave the core debug activity running.
        assertFalse(debug.isFinishing());
    }
}
