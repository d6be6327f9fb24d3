/*
 * Lists the gallery's images from MediaStore, newest added first, as Photo objects with their
 * bucket and orientation. As a loader, doLoad runs the query on a new thread and posts the list
 * back to the main thread. There finishLoad is called only if stopLoading has not been called
 * since the last startLoading. loadPhotos can also be called directly with any context.
 */
package com.quatatro.common.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.prirovik.videos.loader.BaseLoader;
import com.prirovik.zenutilis.Photo;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos of the device's gallery, newest first, read from MediaStore. Either started as a loader
 * (off the main thread, listeners told on the main thread) or asked at once with {@link #loadPhotos}.
 */
public class PhotoLoader extends BaseLoader<Photo> {

    private static final String[] PROJECTION = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.ORIENTATION,
    };

    private Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Checked when the result is posted; stopping does not interrupt a query already running.
     */
    private volatile boolean stopped;

    public PhotoLoader() {
    }

    public PhotoLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLoaderListener(LoaderListener listener) {
        addListener(listener);
    }

    public void startLoading() {
        stopped = false;
        forceReload = true;
        load();
    }

    /**
     * A load still running is dropped when it ends.
     */
    public void stopLoading() {
        stopped = true;
    }

    public List<Photo> getPhotos() {
        return getData();
    }

    @Override
    protected void doLoad() {
        new Thread(() -> {
            // Uses the context field set by the one-argument constructor, not a parameter.
            final ArrayList<Photo> photos = loadPhotos(context);
            mainHandler.post(() -> {
                if (!stopped) {
                    finishLoad(photos);
                }
            });
        }, "PhotoLoader").start();
    }

    /**
     * Reads every photo of the gallery whose file is known, newest first.
     */
    public ArrayList<Photo> loadPhotos(Context context) {
        ArrayList<Photo> photos = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        // With no selection every image row is read, ordered by DATE_ADDED descending.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor yields an empty list.
        if (cursor == null) {
            return photos;
        }
        try {
            int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int bucketIdIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            int bucketNameIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int orientationIndex = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
            while (cursor.moveToNext()) {
                String path = cursor.getString(dataIndex);
                // Rows without a file path are skipped, so the list can be shorter than the row
                // count.
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                // getColumnIndex gives -1 for a column the provider lacks. The bucket fields are
                // then null, and the rotation is left unset below.
                Photo photo = new Photo(path,
                        bucketNameIndex < 0 ? null : cursor.getString(bucketNameIndex),
                        bucketIdIndex < 0 ? null : cursor.getString(bucketIdIndex));
                if (orientationIndex >= 0) {
                    photo.setRotation(cursor.getInt(orientationIndex));
                }
                photos.add(photo);
            }
        } finally {
            // Closed in finally, so the cursor is released even if reading a row throws.
            cursor.close();
        }
        return photos;
    }
}
