/*
 * Base share entry that holds a label, an icon, a report name and a target package. Its default
 * share sends the video at the given path to that package only, or opens the package's store page
 * when the app is missing. Subclasses override share and reuse openStore, context, titleRes and
 * reportName.
 */
package com.prirovik.slideshow.preview.share

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.prirovik.common.utils.AppUtils
import com.prirovik.music.util.LogUtils
import com.prirovik.slideshow.utils.FileUriHelper
import java.io.File

open class ShareOption(open val context: Context, val titleRes: Int, val iconRes: Int, open val reportName: String, val packageName: String) {

    open fun share(title: String?) {
        LogUtils.log(reportName)
        if (!AppUtils.isAppInstalled(context, packageName)) {
            openStore()
        } else {
            if (TextUtils.isEmpty(title)) {
                return
            }

            val videoURI = FileUriHelper.getUri(context, File(title))

            val intent = Intent(Intent.ACTION_SEND)
            // 设置分享内容的类型
            intent.type = "video/*"
            // 添加分享内容
            intent.putExtra(Intent.EXTRA_STREAM, videoURI)
            // NEW_TASK, here and on the chooser that is started, is needed because context may
            // not be an Activity.
            intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK)
            // setPackage limits the chooser to activities from that one app.
            intent.setPackage(packageName)
            try {
                // Failures such as a missing handler are printed and otherwise ignored.
                context.startActivity(Intent.createChooser(intent, context.resources.getString(titleRes)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun openStore() {
        try {
            // Builds the store page link from packageName. NEW_TASK is added for the same
            // non-Activity context reason given in share.
            val uri = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
