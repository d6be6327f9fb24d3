/*
 * Ignores the path. When AdManager reports an interstitial for "default", it shows it with
 * "surprise" as the second argument. Otherwise a tap only logs the report name.
 */
package com.prirovik.slideshow.preview.share

import android.content.Context
import com.velsavan.ad.AdManager
import com.prirovik.music.util.LogUtils
import com.prirovik.slideshow.R

class SurpriseShare(context: Context, report: String) :
    ShareOption(context, R.string.share_surprise, R.drawable.ic_surprise, report, "") {
    override fun share(title: String?) {
        LogUtils.log(reportName)
        if (AdManager.getInstance().hasInterstitial("default")) {
            AdManager.getInstance().showInterstitial("default", "surprise")
        }
    }
}
