// Stand-in for the phone's media provider (authority "media"), which Robolectric does not have: one SQLite
// table of files, answering the external images, video, audio and files collections of MediaStore.
package com.prirovik.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    /**
     * Column definitions, joined into the CREATE TABLE statement. A projection or selection naming
     * a column not listed here fails in SQLite.
     */
    private static final String[] COLUMNS = {
            "_data TEXT", "_display_name TEXT", "title TEXT", "mime_type TEXT", "media_type INTEGER",
            "_size INTEGER", "width INTEGER", "height INTEGER", "duration INTEGER", "orientation INTEGER",
            "bucket_id TEXT", "bucket_display_name TEXT", "relative_path TEXT", "date_added INTEGER",
            "date_modified INTEGER", "datetaken INTEGER", "artist TEXT", "album TEXT", "album_id INTEGER",
            "is_music INTEGER", "resolution TEXT"};
    /**
     * Opened in onCreate and used by every query and write.
     */
    private SQLiteOpenHelper db;

    @Override
    public boolean onCreate() {
        // A null database name gives an in-memory database, so rows live only as long as this
        // provider instance. Because of that, version 1 never needs an upgrade.
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                // _id is AUTOINCREMENT, so ids are never reused after a delete.
                d.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + String.join(", ", COLUMNS) + ")");
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int o, int n) {
            }
        };
        return true;
    }

    /** The media_type of a collection uri (content://media/VOLUME/images|video|audio|file/...), or -1 for all files. */
    private static int mediaType(Uri uri) {
        List<String> p = uri.getPathSegments();
        String kind = p.size() > 1 ? p.get(1) : "file";
        switch (kind) {
            case "images": return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
            case "video": return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
            case "audio": return MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
            default: return -1;
        }
    }

    private static Long id(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? Long.valueOf(last) : null;
    }

    /**
     * Starts with "1" so that every clause can be added with AND. For example, images/media/7 with
     * selection "title=?" gives "1 AND media_type = 1 AND _id = 7 AND (title=?)". The parentheses
     * keep an OR in the caller's selection inside its own clause.
     */
    private static String where(Uri uri, String selection) {
        StringBuilder w = new StringBuilder("1");
        int type = mediaType(uri);
        if (type >= 0) w.append(" AND media_type = ").append(type);
        Long id = id(uri);
        if (id != null) w.append(" AND _id = ").append(id);
        if (selection != null && !selection.isEmpty()) w.append(" AND (").append(selection).append(')');
        return w.toString();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // args bind the ? marks of the caller's selection. Setting the notification uri lets
        // observers of this cursor hear the notifyChange calls that insert and delete make.
        Cursor c = db.getReadableDatabase().query("files", projection, where(uri, selection), args, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Works on a copy, so the caller's values are left as they are. The collection's
        // media_type overrides any media_type the caller gave.
        ContentValues v = new ContentValues(values);
        int type = mediaType(uri);
        if (type >= 0) v.put("media_type", type);
        // SQLiteDatabase.insert returns -1 on failure, which would then end up as the id of the
        // returned uri.
        long id = db.getWritableDatabase().insert("files", null, v);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int n = db.getWritableDatabase().delete("files", where(uri, selection), args);
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Uses the same collection and id scoping as query and delete, and returns the number of
        // rows changed.
        return db.getWritableDatabase().update("files", values, where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        // Returns the mime_type of the first matching row. For a collection uri that is whichever
        // row comes first; with no rows it is null.
        try (Cursor c = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // A missing row throws FileNotFoundException with the uri. Otherwise the stored _data path
        // is opened with the parsed mode, so "r" opens it read-only.
        try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!c.moveToFirst()) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }
}
