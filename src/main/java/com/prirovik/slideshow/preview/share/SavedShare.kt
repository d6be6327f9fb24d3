/*
 * Shows a toast that joins a saved-to message with the path given as title. It reads the message
 * through the application context, not its own, and logs nothing.
 */
package com.prirovik.slideshow.preview.share

import android.content.Context
import com.quatatro.common.ui.toast.ToastHelper
import com.prirovik.slideshow.R
import com.prirovik.slideshow.SlideShowApplication

class SavedShare(override val context: Context) : ShareOption(context, R.string.share_saved, R.drawable.ic_saved, "", ""){
    override fun share(title: String?) {
        ToastHelper.show(SlideShowApplication.context.resources.getString(R.string.slideshow_saveshare_savedto) + title)
    }
}
