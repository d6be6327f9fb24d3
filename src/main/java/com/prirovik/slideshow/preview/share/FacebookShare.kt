/*
 * Shares the video at the given path through the Facebook SDK share dialog. When that app is
 * missing, it opens the store page for this option's package instead. Analytics is logged only
 * after those checks pass.
 */
package com.prirovik.slideshow.preview.share

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.quatatro.common.Analytics
import com.facebook.share.model.ShareVideo
import com.facebook.share.model.ShareVideoContent
import com.facebook.share.widget.ShareDialog
import com.prirovik.common.utils.AppUtils
import com.prirovik.slideshow.R
import com.prirovik.zenutilis.ShareUtils
import java.io.File

class FacebookShare(override val context: Context, reports: String) :
    ShareOption(context, R.string.share_facebook, R.drawable.ic_facebook, reports, "com.facebook.katana") {

    override fun share(title: String?) {
        // An empty path also opens the store, even when the app is installed.
        if (!AppUtils.isAppInstalled(context, packageName) || TextUtils.isEmpty(title)) {
            openStore()
            return
        }

        Analytics.logEvent(reportName)

        val videoFile = File(title)
        // If no file exists at the path, the method ends silently after the event has already been
        // logged.
        if (videoFile.exists()) {
            val videoFileUri = ShareUtils.getUriFromFile(videoFile)

            val shareVideo = ShareVideo.Builder()
                .setLocalUrl(videoFileUri)
                .build()

            val content = ShareVideoContent.Builder()
                .setVideo(shareVideo)
                .build()

            // The cast needs context to be an Activity; otherwise it throws ClassCastException.
            ShareDialog.show(context as Activity, content)
        }
    }

}
