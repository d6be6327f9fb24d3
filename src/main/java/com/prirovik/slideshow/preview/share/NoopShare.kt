/*
 * Placeholder row: its zero ids render as blank in the adapter, and a tap does nothing.
 */
package com.prirovik.slideshow.preview.share

import android.content.Context

class NoopShare(context: Context) : ShareOption(context, 0, 0, "", "") {
    override fun share(title: String?) {
    }
}
