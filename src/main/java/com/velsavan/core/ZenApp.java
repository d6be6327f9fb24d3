/*
 * A process-wide singleton that holds the main activity, the production flag, the user-consent
 * object and a shared fixed thread pool. init stores these once, and later calls are ignored. The
 * consent and privacy methods switch to the UI thread before calling into ZenUserConsent.
 * requestReview runs the Play in-app review in two steps: it fetches a ReviewInfo, then launches
 * the flow. onActivityResult hands results to every module registered with ZenModuleManager.
 */
package com.velsavan.core;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.velsavan.core.rate.ReviewCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ZenApp {
    /**
     * The pool is created with the singleton and has five threads; getExecutorService returns this
     * same pool to every caller.
     */
    private static final int ZENSDK_THREAD_POOL_COUNT = 5;
    private ZenUserConsent userConsent = new ZenUserConsent();
    /**
     * LogTool reads this flag, so logging stays silent until init passes false.
     */
    private boolean isProduction = true;//default is product
    private Activity activity = null;
    private boolean isInited = false;

    private ExecutorService executorService = Executors.newFixedThreadPool(ZENSDK_THREAD_POOL_COUNT);

    public boolean getIsProduction() {
        return isProduction;
    }
    public ExecutorService getExecutorService() {
        return executorService;
    }
    public Activity getMainActivity() {
        return activity;
    }
    public ZenUserConsent getUserConsent() {
        return  userConsent;
    }

    /* Singletons */
    private static class Holder {
        /**
         * The holder class is loaded on the first getInstance call, which creates the instance
         * lazily and exactly once under JVM class-initialization rules.
         */
        private static final ZenApp INSTANCE = new ZenApp();
    }

    public static ZenApp getInstance() {
        return ZenApp.Holder.INSTANCE;
    }

    /**
     * Only the first call takes effect. A later call with a different activity or flag returns
     * without changing anything.
     */
    public void init(Activity activity, boolean isProduction) {
        if (isInited) {
            return;
        }
        isInited = true;
        this.isProduction = isProduction;
        this.activity = activity;
        // The consent object is set up with the same activity and flag before the log line below.
        userConsent.initUserConsent(activity, isProduction);

        // Because isProduction has just been set, this message appears only when init was called
        // with false.
        LogTool.i(LogTool.TAG, "ZenApp initialized... isProduction: %s", String.valueOf(isProduction));
    }

    /**
     * Must run after init, because activity is used without a null check. Returns an empty string
     * if the package cannot be found.
     */
    public String getAppVersion() {
        try {
            PackageManager manager = activity.getPackageManager();
            PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
            return info.versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Also needs init first: the stored activity supplies the UI thread that the consent update
     * runs on.
     */
    public void setGotUserConsentWithUrl(final String consentedUrl) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                userConsent.setGotUserConsentWithUrl(consentedUrl);
            }
        });
    }

    /**
     * Uses only the passed activity, to reach its UI thread, so it does not depend on init. A null
     * activity is a no-op.
     */
    public void showPrivacyPolicy(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                userConsent.showPrivacyPolicy();
            }
        });
    }

    public void promptUserConsent(Activity activity) {
        promptUserConsent(activity, null);
    }

    /**
     * Both early exits report false to the listener right away on the calling thread. Otherwise
     * the listener is passed on to the consent object on the UI thread.
     */
    public void promptUserConsent(final Activity activity, final ZenUserConsentListener listener) {
        if (activity == null) {
            LogTool.e(LogTool.TAG, "promptUserConsent failed, invalid activity.");
            if (listener != null) {
                listener.onUserConsentPromptedResult(false);
            }
            return;
        }
        if (!isInited) {
            LogTool.e(LogTool.TAG, "promptUserConsent failed, ZenApp not init yet.");
            if (listener != null) {
                listener.onUserConsentPromptedResult(false);
            }
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                userConsent.promptUserConsent(activity, listener);
            }
        });
    }

    /**
     * Loops over a fresh list from getRegisteredModules, in the order of the module map's values.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        for (ZenModule module : ZenModuleManager.getInstance().getRegisteredModules()) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The callback, if given, gets onComplete exactly once on each path. This happens when init
     * has not run, when fetching ReviewInfo fails, or after the review flow ends, whether or not
     * that flow succeeded.
     */
    public void requestReview(final ReviewCallback callback) {
        if (activity == null) {
            LogTool.e(LogTool.TAG, "requestReview failed, should init first.");
            if (callback != null) {
                callback.onComplete();
            }
            return;
        }

        // The flow is launched on the stored main activity, not on any activity passed in
        // elsewhere.
        final ReviewManager manager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();
                    LogTool.d(LogTool.TAG, "requestReview, get reviewInfo succeed:" + reviewInfo.describeContents());
                    //call the API to launch Google Play InApp dialog
                    Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            LogTool.d(LogTool.TAG, "requestReview, review operation finished, isSuccess:" + task.isSuccessful());
                            if (callback != null) {
                                callback.onComplete();
                            }
                        }
                    });
                } else {
                    LogTool.d(LogTool.TAG, "requestReview, get reviewInfo failed with error:" + task.getException());
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            }
        });
    }
}
