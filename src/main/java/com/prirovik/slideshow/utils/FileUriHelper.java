package com.prirovik.slideshow.utils;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * A content:// uri for a file of the app, given to other apps through the app's FileProvider
 * (authority "<package>.fileprovider", paths in res/xml/file_paths.xml).
 */
public class FileUriHelper {

    public static Uri getUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
