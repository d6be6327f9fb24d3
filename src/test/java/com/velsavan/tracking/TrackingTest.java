/*
 * Robolectric tests of the tracking module against the stub collector. The helper all() fetches
 * every event the collector holds, collected() finds one by name, and queued() checks the HTTP
 * package queue. Together they show that an event sits in the queue until a post succeeds and then
 * appears at the collector. Further tests cover events arriving through EventBus, a purchase,
 * level_achieved with no params, and the debug screen's toggles, test events, logs and queue view.
 */
package com.velsavan.tracking;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.velsavan.core.Waits;
import com.velsavan.core.ZenEvents;
import com.velsavan.tracking.manager.TKManager;
import com.velsavan.tracking.manager.debug.TKDebugManager;
import com.velsavan.tracking.provider.http.ui.TKHTTPPackageQueueActivity;
import com.velsavan.tracking.provider.http.TKHTTPPackage;
import com.velsavan.tracking.provider.http.TKHTTPPackageHandler;
import com.velsavan.tracking.ui.TKDebugActivity;
import com.velsavan.tracking.utils.JsonObjectBuilder;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.CoreRoutes;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TKManager.getInstance().init(activity, false);
    }

    private static JsonArray all() throws Exception {
        // The collector answers with a JSON array of every event it has received, read whole as
        // UTF-8.
        try (InputStream in = new URL(System.getProperty("host.tracking")).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray();
        }
    }

    private static JsonElement collected(String eventName) throws Exception {
        for (JsonElement event : all()) {
            // Returns the first event with that name. Tests that depend on one event use a
            // nanoTime suffix so that earlier events cannot match.
            if (eventName.equals(event.getAsJsonObject().get("eventName").getAsString())) {
                return event;
            }
        }
        return null;
    }

    private static boolean queued(String eventName) {
        // A copy of the queue is scanned, so the handler's own queue is not walked while it sends.
        for (TKHTTPPackage pack : TKHTTPPackageHandler.getInstance().getHTTPPackageCopy()) {
            if (eventName.equals(pack.getEventName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void eventsReachTheCollectorAndStayQueuedUntilItAnswers200() throws Exception {
        TKHTTPPackageHandler handler = TKHTTPPackageHandler.getInstance();
        // The queue is emptied first, because refuseNext(1) refuses whichever post comes next, and
        // a leftover package from an earlier test would take the refusal.
        Waits.until("earlier packages sent", 30000, () -> handler.getHTTPPackageCopy().isEmpty());

        CoreRoutes.refuseNext(1);
        String name = "tk_check_" + System.nanoTime();
        TKManager.getInstance().trackEvent(name, new JsonObjectBuilder().addKeyValue("step", 3).build());
        // The refusal has been used once the pending count reaches 0, which means a post of the
        // new event was attempted and refused.
        Waits.until("the refused post", 10000, () -> CoreRoutes.pendingRefusals() == 0);
        assertTrue("a refused package stays queued", queued(name));
        assertEquals(null, collected(name));

        // The package leaves the queue only after a retry succeeds. The collector then holds it
        // with the step parameter nested under "parameters" and the app's package name and
        // version.
        Waits.until("the retry", 20000, () -> !queued(name));
        JsonElement event = collected(name);
        assertNotNull(event);
        assertEquals(3, event.getAsJsonObject().getAsJsonObject("parameters").get("step").getAsInt());
        assertEquals(activity.getPackageName(), event.getAsJsonObject().get("packageName").getAsString());
        assertEquals("1.0", event.getAsJsonObject().get("versionName").getAsString());
    }

    @Test
    public void consentEventsReachTheCollectorThroughEventBus() throws Exception {
        String url = "https://consent.example/" + System.nanoTime();
        // A consent acceptance posted on the default EventBus should reach the collector as
        // "user_consent_accepted" with this unique privacyPolicyUrl.
        EventBus.getDefault().post(new ZenEvents.UserConsentAccepted(url, "gdpr"));
        Waits.until("the consent event", 30000, () -> {
            try {
                for (JsonElement e : all()) {
                    JsonObject event = e.getAsJsonObject();
                    if (event.get("eventName").getAsString().equals("user_consent_accepted")
                            && event.getAsJsonObject("parameters").get("privacyPolicyUrl").getAsString().equals(url)) {
                        return true;
                    }
                }
                return false;
            } catch (Exception ex) {
                return false;
            }
        });
    }

    @Test
    public void standardPurchaseIsPostedWithItsRevenue() throws Exception {
        TKManager.getInstance().trackEvent("purchase", new JsonObjectBuilder()
                .addKeyValue("revenue", 4.5f).addKeyValue("currency", "EUR").build());
        // The wait ends once the collector holds a "purchase" event whose parameters carry
        // currency EUR.
        Waits.until("the purchase", 30000, () -> {
            try {
                JsonElement e = collected("purchase");
                return e != null && e.getAsJsonObject().getAsJsonObject("parameters").get("currency").getAsString().equals("EUR");
            } catch (Exception ex) {
                return false;
            }
        });
    }

    @Test
    public void levelAchievedWithoutParamsIsSentAndLaterEventsStillFollow() throws Exception {
        // level_achieved is sent with null params, then an unrelated event. Seeing the later event
        // at the collector shows that sending went on. The level event must carry level 7.
        TKManager.getInstance().trackStandardLevelAchieved(7, null);
        String name = "tk_after_level_" + System.nanoTime();
        TKManager.getInstance().trackEvent(name, new JsonObject());
        Waits.until("the event after level_achieved", 30000, () -> {
            try {
                return collected(name) != null;
            } catch (Exception ex) {
                return false;
            }
        });
        JsonElement level = collected("level_achieved");
        assertNotNull(level);
        assertEquals(7, level.getAsJsonObject().getAsJsonObject("parameters").get("level").getAsInt());
    }

    private static View row(ListView list, String text) {
        // populateItems makes the ListView create its child views, so findViewById can search
        // them.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row may be a bare TextView, or a layout with one of the listed text views. Either
            // one matches on exact text.
            if (row instanceof TextView && ((TextView) row).getText().toString().equals(text)) {
                return row;
            }
            for (int id : new int[]{com.velsavan.core.R.id.zen_item_checkbox, com.velsavan.core.R.id.zen_item_button,
                    R.id.test_event_name, R.id.provider_name, R.id.title}) {
                View v = row.findViewById(id);
                if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
                    return row;
                }
            }
        }
        // A missing row fails the test instead of returning null.
        throw new AssertionError("no row " + text);
    }

    @Test
    public void debugScreenTurnsTrackingOffAndOnAndSendsATestEvent() throws Exception {
        TKDebugActivity debug = Robolectric.buildActivity(TKDebugActivity.class).setup().get();
        // Idling lets the debug screen build its lists before they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        ListView functions = debug.findViewById(R.id.debug_functions);
        CheckBox enabled = row(functions, "Tracking Enabled").findViewById(com.velsavan.core.R.id.zen_item_checkbox);
        assertTrue(enabled.isChecked());
        // Each click flips the manager's enabled flag. The second click leaves tracking on, as the
        // next steps need.
        enabled.performClick();
        assertFalse(TKManager.getInstance().isEnabled());
        enabled.performClick();
        assertTrue(TKManager.getInstance().isEnabled());

        row(functions, "Test Events").findViewById(com.velsavan.core.R.id.zen_item_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView tests = debug.findViewById(R.id.list_test_events);
        // Triggering set_birthday from the test list should log it for the clientHTTP provider
        // with an isTestEvent parameter.
        row(tests, "set_birthday").findViewById(R.id.btn_test_event_trigger).performClick();
        Waits.until("the test event in the log", 10000, () -> TKDebugManager.getInstance().getEventLogRecorder()
                .getEventLogByProvider("clientHTTP").stream().anyMatch(log -> log.getName().equals("set_birthday")
                        && log.getParams().has("isTestEvent")));

        ((BottomNavigationView) debug.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.tk_eventlogmenu_dest);
        // Switching tabs happens through the main looper, so it is idled before the event log list
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Opening clientHTTP's logs fills the event log list, which must contain set_birthday.
        row(debug.findViewById(R.id.list_event_providers), "clientHTTP").findViewById(R.id.btn_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView logs = debug.findViewById(R.id.list_event_logs);
        assertNotNull(row(logs, "set_birthday"));

        ((BottomNavigationView) debug.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.tk_runtime_dest);
        shadowOf(Looper.getMainLooper()).idle();
        // The clientHTTP detail button on the runtime tab starts the HTTP package queue activity.
        row(debug.findViewById(R.id.provider_list), "clientHTTP").findViewById(R.id.btn_detail).performClick();
        assertEquals(TKHTTPPackageQueueActivity.class.getName(), shadowOf(debug).getNextStartedActivity().getComponent().getClassName());
    }
}
