package com.velsavan.crosspromote;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.velsavan.core.Waits;
import com.velsavan.crosspromote.web.LinkOpener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CrossPromoteTest {
    @Test
    public void pageLoadsThenTheActivityShowsItAndALinkOpensAView() throws Exception {
        StubServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CrossPromoteManager manager = CrossPromoteManager.getInstance();
        manager.init(activity);
        Waits.until("the promotion page", 10000, manager::isReady);

        manager.showCrossPromoteAd();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CrossPromoteActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<CrossPromoteActivity> controller = Robolectric.buildActivity(CrossPromoteActivity.class, intent).setup();
        ViewGroup container = controller.get().findContainer();
        assertEquals(1, container.getChildCount());
        WebView webView = (WebView) container.getChildAt(0);
        ShadowWebView shadow = shadowOf(webView);
        // The page is loaded as data with a base URL rather than by URL, so its HTML is read back
        // from the shadow.
        String page = shadow.getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("More apps from us"));

        String link = page.replaceAll("(?s).*href=\"(market://[^\"]+)\".*", "$1");
        // Calling the client directly stands in for a tap on the link.
        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, link);
        LinkOpener opener = (LinkOpener) shadow.getJavascriptInterface("LinkOpener");
        // The intent is read through the context stored in the opener, because that context is the
        // one that starts the view.
        Intent view = Waits.nextStartedFrom(ReflectionHelpers.getField(opener, "context"));
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(link, view.getDataString());

        controller.get().findViewById(com.velsavan.ad.R.id.cp_close).performClick();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
        // Destroying the activity removes the WebView from the container.
        assertEquals(0, container.getChildCount());
    }
}
