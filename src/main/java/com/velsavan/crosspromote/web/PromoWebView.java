/*
 * Preloads one promotion page into a single reusable WebView. load records the wanted url and
 * fetches the HTML on the app's executor. It then posts the HTML to the main thread, where it goes
 * into the view only if that url is still the current one. url and finished are shared between the
 * calling, worker and main threads; hasUrl and isFinished read them so a caller can tell whether
 * the view already holds a page before attach moves the view into a container.
 */
package com.velsavan.crosspromote.web;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velsavan.core.ZenApp;
import com.velsavan.core.util.FileUtil;
import com.velsavan.crosspromote.AdLogger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One WebView that preloads a promotion page: the page is fetched off the UI thread and handed to
 * the view, and counts as finished once the view holds it. Links tapped in the page, and calls of
 * the page's script to LinkOpener.openLink, open outside the view.
 */
public class PromoWebView {
    private static final String logTag = "ZAD:" + PromoWebView.class.getSimpleName();

    private final WebView webView;
    private final LinkOpener linkOpener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the url of the latest load call, or null after its fetch failed. It is volatile
     * because the caller, the worker and the main thread all read or write it.
     */
    private volatile String url;
    /**
     * True only once the current url's HTML has been handed to the view; every load resets it.
     */
    private volatile boolean finished;

    public PromoWebView(Context context) {
        linkOpener = new LinkOpener(context);
        webView = new WebView(context);
        // Script must be enabled for the page to call the object registered below under the name
        // "LinkOpener".
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(linkOpener, "LinkOpener");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                linkOpener.openLink(link);
                // Returning true stops the view from navigating itself, so a tapped link never
                // replaces the promotion page.
                return true;
            }
        });
    }

    public boolean hasUrl(String url) {
        return url != null && url.equals(this.url);
    }

    /**
     * Checking the url as well keeps an old page's flag from answering for another. For example,
     * after load("A") then load("B"), isFinished("A") is false even though A was fetched.
     */
    public boolean isFinished(String url) {
        return hasUrl(url) && finished;
    }

    public void load(final String url) {
        // Recorded before the fetch starts, so a later load replaces it and the hasUrl checks
        // below drop the older result.
        this.url = url;
        this.finished = false;
        ZenApp.getInstance().getExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                final String html = fetch(url);
                if (html == null) {
                    // a later preload of the same url tries again
                    if (hasUrl(url)) {
                        // Cleared only while the url is still this one, so a failed old fetch
                        // cannot wipe a newer load.
                        PromoWebView.this.url = null;
                    }
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A newer load has replaced this url, so this HTML is stale and is
                        // discarded.
                        if (!hasUrl(url)) {
                            return;
                        }
                        // The page's own url serves as base and history URL, so its relative links
                        // and resources resolve against it.
                        webView.loadDataWithBaseURL(url, html, "text/html", "utf-8", url);
                        // Set as soon as the HTML is handed over, not when the view has finished
                        // rendering it.
                        finished = true;
                        AdLogger.debug(logTag, "page loaded: " + url);
                    }
                });
            }
        });
    }

    private static String fetch(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Each of the connect and read steps gives up after 15 seconds and lands in the catch
            // below.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Any status other than 200, such as 204 or 404, counts as a failure and yields null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                AdLogger.error(logTag, "page " + url + " answered " + conn.getResponseCode());
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                // readText leaves its stream open, so try-with-resources closes it here.
                return FileUtil.readText(in);
            }
        } catch (Exception e) {
            AdLogger.error(logTag, "failed to load " + url + ": " + e);
            return null;
        } finally {
            if (conn != null) {
                // Disconnecting in finally releases the connection on success, on a bad status and
                // on an exception alike.
                conn.disconnect();
            }
        }
    }

    /** Moves the view into container, out of any container it was in. */
    public void attach(String url, ViewGroup container) {
        // A view that still has a parent cannot be added elsewhere (addView throws
        // IllegalStateException), so the view is first taken out of its old container.
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        container.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void detach(ViewGroup container) {
        // Removes the view only when it really sits in this container, so detaching a container
        // the view has already left does nothing.
        if (container != null && webView.getParent() == container) {
            container.removeView(webView);
        }
    }
}
