/*
 * Keeps a table of downloaded tracks in a shared SQLite file and turns its rows back into Music
 * objects. A track is identified by its name and file type together, so insert and delete both
 * match on that pair. Reads are ordered by the time each track was added.
 */
package com.prirovik.music.data.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prirovik.music.beans.Music;
import com.prirovik.music.data.SharedDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloaded tracks, newest first. A track is one file: its name and file type.
 */
public class DownloadStore {

    private static final String TABLE = "downloads";

    private final SharedDatabase helper;

    public DownloadStore(Context context) {
        // Passes the application context so that SharedDatabase.of gets the same context object
        // from every screen and reuses one helper for this file.
        helper = SharedDatabase.of(context.getApplicationContext(), "music_downloads.db",
                "CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, music_id TEXT, "
                        + "name TEXT NOT NULL, duration INTEGER, media TEXT NOT NULL, url TEXT, added INTEGER)");
    }

    /** Records a finished download; downloading the same file again moves it to the top. */
    public void insert(Music music) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Deleting the earlier row first gives a re-download a fresh added time and _id, which
        // puts it first in query order.
        db.delete(TABLE, "name = ? AND media = ?", new String[]{music.getName(), music.getMedia()});
        ContentValues values = new ContentValues();
        values.put("music_id", music.getId());
        values.put("name", music.getName());
        values.put("duration", music.getDuration());
        values.put("media", music.getMedia());
        values.put("url", music.getDownloadUrl());
        values.put("added", System.currentTimeMillis());
        db.insert(TABLE, null, values);
    }

    public List<Music> queryAll() {
        return query(null, null);
    }

    public List<Music> queryByKeyword(String keyword) {
        // Matches the keyword anywhere in the name: "rain" finds "Summer Rain", since SQLite LIKE
        // ignores ASCII case.
        return query("name LIKE ?", new String[]{"%" + keyword + "%"});
    }

    public void delete(Music music) {
        helper.getWritableDatabase().delete(TABLE, "name = ? AND media = ?", new String[]{music.getName(), music.getMedia()});
    }

    private List<Music> query(String selection, String[] args) {
        List<Music> musics = new ArrayList<>();
        // _id breaks ties between rows added in the same millisecond, putting the later insert
        // first.
        Cursor cursor = helper.getReadableDatabase().query(TABLE,
                new String[]{"music_id", "name", "duration", "media", "url"},
                selection, args, null, null, "added DESC, _id DESC");
        try {
            while (cursor.moveToNext()) {
                musics.add(new Music(cursor.getString(0), cursor.getString(1), cursor.getLong(2),
                        cursor.getString(3), cursor.getString(4)));
            }
        } finally {
            cursor.close();
        }
        return musics;
    }
}
