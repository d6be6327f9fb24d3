/*
 * Builds the share rows shown after saving. The first row is SavedShare when isSaved is true and
 * NoopShare otherwise, followed by the same eight options in a fixed order, so the list always has
 * nine entries. isEffect only picks the report-name prefix, homepage_effect_save_ or
 * homepage_slideshow_save_. The labels, icons and package names are the same in both branches.
 */
package com.prirovik.slideshow.preview.share

import android.content.Context
import com.prirovik.slideshow.R

class ShareOptionsFactory {

    companion object ShareOptionsCompanion {
        /**
         * isSaved defaults to false, so callers that omit it get the blank NoopShare row first.
         */
        fun createShareList(context: Context, isEffect: Boolean, isSaved: Boolean = false): ArrayList<ShareOption> {
            val list: ArrayList<ShareOption> = arrayListOf()
            if (isSaved) {
                // Index 0 is the saved row or the blank row, and an adapter fed this list shows it
                // before the share targets.
                list.add(SavedShare(context))
            } else {
                list.add(NoopShare(context))
            }
            if (isEffect) {
                list.add(MoreShare(context, "homepage_effect_save_others"))
                // Plain ShareOption entries use the base share, which targets their package or
                // opens its store page.
                list.add(ShareOption(context, R.string.share_instagram, R.drawable.ic_instagram, "homepage_effect_save_instagram", "com.instagram.android"))
                list.add(ShareOption(context, R.string.share_whats_app, R.drawable.ic_whatsapp, "homepage_effect_save_whatsapp", "com.whatsapp"))
                list.add(FacebookShare(context, "homepage_effect_save_facebook"))
                list.add(ShareOption(context, R.string.share_messenger, R.drawable.ic_messenger, "homepage_effect_save_messenger", "com.facebook.orca"))
                list.add(ShareOption(context, R.string.share_youtube, R.drawable.ic_youtube, "homepage_effect_save_youtube", "com.google.android.youtube"))
                list.add(EmailShare(context, "homepage_effect_save_email"))
                list.add(SurpriseShare(context, "homepage_effect_save_surprise"))
            } else {
                list.add(MoreShare(context, "homepage_slideshow_save_others"))
                list.add(ShareOption(context, R.string.share_instagram, R.drawable.ic_instagram, "homepage_slideshow_save_instagram", "com.instagram.android"))
                list.add(ShareOption(context, R.string.share_whats_app, R.drawable.ic_whatsapp, "homepage_slideshow_save_whatsapp", "com.whatsapp"))
                list.add(FacebookShare(context, "homepage_slideshow_save_facebook"))
                list.add(ShareOption(context, R.string.share_messenger, R.drawable.ic_messenger, "homepage_slideshow_save_messenger", "com.facebook.orca"))
                list.add(ShareOption(context, R.string.share_youtube, R.drawable.ic_youtube, "homepage_slideshow_save_youtube", "com.google.android.youtube"))
                list.add(EmailShare(context, "homepage_slideshow_save_email"))
                list.add(SurpriseShare(context, "homepage_slideshow_save_surprise"))
            }
            return list
        }
    }

}
