package com.prirovik.zenutilis;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class MarketUtils {
    public static void openApp(Context context, String packageName, String referrer) {
        try {
            // Only used for its NameNotFoundException, which signals the package is not installed
            // and routes to the store page.
            context.getPackageManager().getApplicationInfo(packageName, 0);
            Intent appIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (appIntent != null) {
                context.startActivity(appIntent);
            } else {
                openMarketPage(context, packageName, referrer);
            }
        } catch (PackageManager.NameNotFoundException e) {
            openMarketPage(context, packageName, referrer);
        }
    }

    public static void openMarketPage(Context context, String packageName, String referrer) {
        String referrerParam = referrer;
        // The referrer is appended exactly as given, with no separator added, so the caller
        // supplies any leading query syntax.
        Uri uri = Uri.parse("market://details?id=" + packageName + referrerParam);
        Uri storeUri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName + referrerParam);
        startMarketIntent(context, uri, storeUri);
    }

    public static void startMarketIntent(Context context, Uri uri, Uri storeUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        final PackageManager pm = context.getPackageManager();
        boolean isMarketInstalled = false;
        final List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo res : list) {
            // Only activities of the com.android.vending package are accepted; the first one found
            // is targeted explicitly and the loop stops.
            if (!res.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                continue;
            }
            final ActivityInfo activity = res.activityInfo;
            final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
            // NEW_TASK lets the launch work from a non-Activity context; RESET_TASK_IF_NEEDED
            // brings the store's task to a fresh state if it is already running.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.setComponent(name);
            // The flag is set before the launch attempt, so a launch that throws still skips the
            // web fallback.
            isMarketInstalled = true;
            try {
                context.startActivity(intent);
            } catch (Exception e) {

            }
            break;
        }

        if (!isMarketInstalled) {
            final Intent fallbackIntent = new Intent(Intent.ACTION_VIEW, storeUri);
            fallbackIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(fallbackIntent);
            } catch (Exception e) {

            }
        }
    }
}
