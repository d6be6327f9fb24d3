/*
 * Builds a send intent for no, one or several URIs and adds the recipient, subject and text when
 * present. It then opens the intent through the system chooser so the user picks the app;
 * getUriFromFile gives a file-scheme URI for a local file.
 */
package com.prirovik.zenutilis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Hands files to other apps through the system share sheet.
 */
public class ShareUtils {

    /**
     * Opens the chooser titled {@code title} for the given files; {@code email}, {@code subject} and
     * {@code text} are added when not empty.
     */
    public static void share(Context context, String mimeType, String title, String email, String subject,
                             String text, ArrayList<Uri> uris) {
        Intent intent;
        // Two or more URIs go as a list on ACTION_SEND_MULTIPLE, one goes as a single stream extra
        // on ACTION_SEND, and null or empty sends only the text extras.
        if (uris != null && uris.size() > 1) {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        } else {
            intent = new Intent(Intent.ACTION_SEND);
            if (uris != null && uris.size() == 1) {
                intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
            }
        }
        intent.setType(mimeType);
        if (!TextUtils.isEmpty(email)) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        }
        if (!TextUtils.isEmpty(subject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (!TextUtils.isEmpty(text)) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        // Lets the chosen app read the URIs in the stream extra.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, title);
        // A context that is not an Activity has no task to start the chooser in, so it needs a new
        // one.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    public static Uri getUriFromFile(File file) {
        return Uri.fromFile(file);
    }
}
