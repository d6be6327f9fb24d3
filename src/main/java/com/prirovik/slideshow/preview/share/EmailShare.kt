/*
 * Shares the video at the path given as title through ShareUtils.share, with MIME type video/mp4
 * and this option's label as the title. It has no package name and never checks whether an app is
 * installed.
 */
package com.prirovik.slideshow.preview.share

import android.content.Context
import android.text.TextUtils
import com.prirovik.music.util.LogUtils
import com.prirovik.slideshow.R
import com.prirovik.slideshow.utils.FileUriHelper
import com.prirovik.zenutilis.ShareUtils
import java.io.File

class EmailShare(context: Context, private val reports: String) :
    ShareOption(context, R.string.share_email, R.drawable.ic_email, reports, "") {

    override val reportName: String
        get() = reports

    override fun share(title: String?) {
        LogUtils.log(reportName)
        // An empty or null path is logged, and then the method stops.
        if (TextUtils.isEmpty(title)) {
            return
        }

        val shareTitle = context.resources.getString(titleRes)

        val videoURI = FileUriHelper.getUri(context, File(title))

        ShareUtils.share(context, "video/mp4", shareTitle, "", "", "", arrayListOf(videoURI))
    }
}
