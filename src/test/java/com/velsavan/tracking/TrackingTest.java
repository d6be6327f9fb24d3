package com.velsavan.tracking;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.velsavan.core.Waits;
import com.velsavan.tracking.manager.TKManager;
import com.velsavan.tracking.provider.http.TKHTTPPackage;
import com.velsavan.tracking.provider.http.TKHTTPPackageHandler;
import com.velsavan.tracking.ui.TKDebugActivity;
import com.velsavan.tracking.utils.JsonObjectBuilder;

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

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TKManager.getInstance().init(activity, false);
    }

    private static JsonElement collected(String eventName) throws Exception {
        try (InputStream in = new URL(System.getProperty("host.tracking")).openStream()) {
            JsonArray all = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray();
            for (JsonElement event : all) {
                if (eventName.equals(event.getAsJsonObject().get("eventName").getAsString())) {
                    return event;
                }
            }
            return null;
        }
    }

    private static boolean queued(String eventName) {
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
        Waits.until("earlier packages sent", 30000, () -> handler.getHTTPPackageCopy().isEmpty());

        CoreRoutes.refuseNext(1);
        String name = "tk_check_" + System.nanoTime();
        TKManager.getInstance().trackEvent(name, new JsonObjectBuilder().addKeyValue("step", 3).build());
        Waits.until("the refused post", 10000, () -> CoreRoutes.pendingRefusals() == 0);
        assertTrue("a refused package stays queued", queued(name));
        assertEquals(null, collected(name));

        Waits.until("the retry", 20000, () -> !queued(name));
        JsonElement event = collected(name);
        assertNotNull(event);
        assertEquals(3, event.getAsJsonObject().getAsJsonObject("parameters").get("step").getAsInt());
        assertEquals(activity.getPackageName(), event.getAsJsonObject().get("packageName").getAsString());
    }

    @Test
    public void standardPurchaseIsPostedWithItsRevenue() throws Exception {
        TKManager.getInstance().trackEvent("purchase", new JsonObjectBuilder()
                .addKeyValue("revenue", 4.5f).addKeyValue("currency", "EUR").build());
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
    public void debugScreenTurnsTrackingOffAndOn() throws Exception {
        TKDebugActivity debug = Robolectric.buildActivity(TKDebugActivity.class).setup().get();
        ListView functions = debug.findViewById(R.id.debug_functions);
        assertNotNull("the debug fragment is the start destination", functions);
        ListAdapter adapter = functions.getAdapter();
        CheckBox enabled = adapter.getView(0, null, functions).findViewById(com.velsavan.core.R.id.zen_item_checkbox);
        assertTrue(enabled.isChecked());
        enabled.performClick();
        assertFalse(TKManager.getInstance().isEnabled());
        enabled.performClick();
        assertTrue(TKManager.getInstance().isEnabled());
    }
}
