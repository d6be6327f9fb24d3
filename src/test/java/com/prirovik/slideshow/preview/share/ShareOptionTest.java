/*
 * Checks the share options that ShareOptionsFactory builds, against a Robolectric activity. Each
 * test marks packages as installed through the shadow package manager, builds the list and picks
 * an option by package name. It then calls share and inspects the intent the activity was asked to
 * start, or the toast. Started intents queue on the shadow activity, so each
 * getNextStartedActivity call takes the next one in order. With the flags (false, true) the first
 * cell is the saved-path cell, and with (true, false) it is a no-op cell.
 */
package com.prirovik.slideshow.preview.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.facebook.FacebookActivity;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.NativeProtocol;
import com.prirovik.device.Device;
import com.prirovik.funimate.TestClips;
import com.prirovik.slideshow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareOptionTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets a fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** An installed app gets the video through a chooser limited to it. */
    @Test
    public void anInstalledAppGetsTheVideo() throws Exception {
        install("com.whatsapp");
        // The clip is a real file under the cache dir, because the stream must come back as a
        // content URI from the app's file provider and not as the raw path.
        File video = TestClips.make(new File(activity.getCacheDir(), "v.mp4"), 1, 32, 32, false);
        List<ShareOption> options = ShareOptionsFactory.ShareOptionsCompanion.createShareList(activity, false, true);
        option(options, "com.whatsapp").share(video.getPath());

        // The option wraps its send intent in a chooser, so the package, type and stream are read
        // from the inner intent carried as EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("video/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(activity.getPackageName() + ".fileprovider", stream.getAuthority());
    }

    /** An app that is not installed opens its store page instead, Facebook too. */
    @Test
    public void aMissingAppOpensItsStorePage() {
        List<ShareOption> options = ShareOptionsFactory.ShareOptionsCompanion.createShareList(activity, false, true);
        // The path need not exist, because for an app that is not installed share only opens the
        // store page.
        option(options, "com.instagram.android").share("/sdcard/v.mp4");
        assertStorePage("com.instagram.android", shadowOf(activity).getNextStartedActivity());
        option(options, "com.facebook.katana").share("/sdcard/v.mp4");
        assertStorePage("com.facebook.katana", shadowOf(activity).getNextStartedActivity());
    }

    /**
     * With the Facebook app installed the video goes to the Facebook SDK's share dialog; the SDK is set up as on a
     * device, by its own provider from the manifest's app id. This app "Facebook" answers no share protocol, so the
     * SDK's screen is started to report that it cannot show the video.
     */
    @Test
    public void anInstalledFacebookGetsTheSdksShareDialog() throws Exception {
        Device.install();
        install("com.facebook.katana");
        File video = TestClips.make(new File(activity.getCacheDir(), "v.mp4"), 1, 32, 32, false);
        List<ShareOption> options = ShareOptionsFactory.ShareOptionsCompanion.createShareList(activity, false, true);
        option(options, "com.facebook.katana").share(video.getPath());

        // The SDK starts its screen for a result, so the intent is taken from the for-result queue
        // and not from getNextStartedActivity.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        // The request code must be the SDK's Share offset so that the SDK's callback manager can
        // route the result back.
        assertEquals(CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode(), started.requestCode);
        assertEquals(activity.getString(R.string.facebook_app_id), started.intent.getStringExtra(NativeProtocol.EXTRA_APPLICATION_ID));
        // An error_description key in the protocol arguments is what marks the screen as the SDK's
        // report that it cannot show the video.
        assertTrue(started.intent.getBundleExtra(NativeProtocol.EXTRA_PROTOCOL_METHOD_ARGS).containsKey("error_description"));
    }

    /** The first cell says where the video was saved. */
    @Test
    public void theSavedCellToastsThePath() {
        List<ShareOption> options = ShareOptionsFactory.ShareOptionsCompanion.createShareList(activity, false, true);
        assertTrue(options.get(0) instanceof SavedShare);
        options.get(0).share("/sdcard/Movies/v.mp4");
        // The toast is a fixed prefix followed by the exact path passed to share.
        assertEquals("Saved to /sdcard/Movies/v.mp4", ShadowToast.getTextOfLatestToast());
        assertTrue(ShareOptionsFactory.ShareOptionsCompanion.createShareList(activity, true, false).get(0) instanceof NoopShare);
    }

    /**
     * Registers a bare PackageInfo holding only the package name, which is enough for the options
     * to see that package as installed.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /**
     * Returns the first option whose package name matches; if none matches it throws an
     * AssertionError, so the test fails here with the package named instead of failing later on a
     * null.
     */
    private static ShareOption option(List<ShareOption> options, String packageName) {
        for (ShareOption option : options) {
            if (option.getPackageName().equals(packageName)) {
                return option;
            }
        }
        throw new AssertionError("no option for " + packageName);
    }

    /**
     * For a missing app, share opens an ACTION_VIEW on the public store's details page, with that
     * exact package id as the query.
     */
    private static void assertStorePage(String packageName, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + packageName, intent.getDataString());
    }
}
