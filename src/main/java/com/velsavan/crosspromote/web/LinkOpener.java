/*
 * Gives page JavaScript an openLink method through a JavascriptInterface, which opens the given
 * link with an ACTION_VIEW intent from the stored context.
 */
package com.velsavan.crosspromote.web;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.velsavan.crosspromote.AdLogger;

public class LinkOpener {

    private static final String logTag = "ZAD:" + LinkOpener.class.getSimpleName();

    private Context context;

    public LinkOpener(Context context){
        this.context = context;
    }

    @JavascriptInterface
    public void openLink(String link){
        AdLogger.debug(logTag,"open link: " + link);
        try{
            // If no app can handle the link, the error is logged and not passed back to the page.
            context.startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch(ActivityNotFoundException e) {
            AdLogger.error(logTag,"Failed to open link" + link);
        }
    }

}
