package com.prirovik.slideshow.preview.share

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.prirovik.music.util.LogUtils
import com.prirovik.slideshow.R
import com.prirovik.slideshow.utils.FileUriHelper
import java.io.File

class MoreShare(override val context: Context, reports: String) : ShareOption(context, R.string.share_more, R.drawable.ic_more, reports, "") {
    override fun share(title: String?) {
        LogUtils.log(reportName)
        // Logging comes first, so an empty path is still logged before the method returns.
        if(TextUtils.isEmpty(title)) {
            return
        }

        val shareTitle = context.resources.getString(titleRes)

        val videoURI = FileUriHelper.getUri(context, File(title))

        val intent = Intent(Intent.ACTION_SEND)
        //设置分享内容的类型
        intent.type = "video/*"
        //添加分享内容
        intent.putExtra(Intent.EXTRA_STREAM, videoURI)
        // NEW_TASK, here and on the chooser that is started, is needed because context may not
        // be an Activity.
        intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK)
        //开启分享Activity
        try {
            // Any failure to start the chooser, such as ActivityNotFoundException, is swallowed
            // with no feedback.
            context.startActivity(Intent.createChooser(intent, shareTitle).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: Exception) {
        }

    }
}
