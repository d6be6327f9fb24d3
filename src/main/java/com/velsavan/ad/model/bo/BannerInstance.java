package com.velsavan.ad.model.bo;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.core.LogTool;

/**
 * Base of the banner adapters. A shown banner view is laid over the bottom of the target
 * activity's content, raised by the show offset (pixels).
 */
public abstract class BannerInstance extends AdInstance {
    private static final String TAG = "ZAD:BannerInstance ->";

    protected Activity activity;
    protected int showOffset = 0;

    protected BannerInstance(Adunit adunit, AdInstanceListener listener) {
        super(adunit, listener);
    }

    /**
     * Banner height in dp: 90 on a tablet unless the config asks for the standard height, else 50.
     */
    public static int getAdSizeBannerHeight() {
        boolean standard = AdManager.getInstance().getBannerManager() != null
                && AdManager.getInstance().getBannerManager().isStandardHeight();
        return (isTablet() && !standard) ? 90 : 50;
    }

    /**
     * Banner width in dp: 728 on a tablet, else 320.
     */
    public int getAdSizeBannerWidth() {
        return isTablet() ? 728 : 320;
    }

    private static boolean isTablet() {
        Activity activity = AdManager.getInstance().getActivity();
        if (activity == null) {
            return false;
        }
        Configuration config = activity.getResources().getConfiguration();
        return config.smallestScreenWidthDp >= 600;
    }

    public abstract View getBanner();

    @Override
    public String getAdType() {
        return "banner";
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setShowOffset(int offset) {
        this.showOffset = offset;
    }

    /**
     * Puts the banner view into the activity's content frame; false without an activity or view.
     */
    protected boolean attachBanner() {
        View banner = getBanner();
        if (activity == null || banner == null) {
            LogTool.e(TAG, "attachBanner failed, activity: " + activity + " banner: " + banner);
            return false;
        }
        detachBanner();
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return false;
        }
        int heightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getAdSizeBannerHeight(),
                activity.getResources().getDisplayMetrics());
        boolean fullWidth = AdManager.getInstance().getBannerManager() != null
                && AdManager.getInstance().getBannerManager().isFullWidth();
        int widthPx = fullWidth ? ViewGroup.LayoutParams.MATCH_PARENT
                : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getAdSizeBannerWidth(),
                activity.getResources().getDisplayMetrics());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(widthPx, heightPx,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = showOffset;
        content.addView(banner, params);
        return true;
    }

    protected void detachBanner() {
        View banner = getBanner();
        if (banner != null && banner.getParent() instanceof ViewGroup) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
    }

    /**
     * Takes the banner off the screen.
     */
    public void hide() {
        detachBanner();
        isShowing = false;
    }
}
