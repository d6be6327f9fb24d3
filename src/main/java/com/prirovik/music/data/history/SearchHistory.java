/*
 * Stores searched keywords in a shared SQLite file, one row per keyword and type. The two write
 * paths differ only in the conflict rule. addKeyword leaves an existing row and its time
 * untouched, while saveKeyword replaces the row with a fresh time so it sorts first.
 */
package com.prirovik.music.data.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.prirovik.music.data.SharedDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Searched keywords per search type (0 online, 1 downloads, 2 device music), newest first.
 */
public class SearchHistory {

    private static final String TABLE = "history";

    private final SharedDatabase helper;

    /**
     * The composite key (keyword, type) lets the same keyword appear once under each search type.
     */
    public SearchHistory(Context context) {
        helper = SharedDatabase.of(context.getApplicationContext(), "music_search_history.db",
                "CREATE TABLE " + TABLE + " (keyword TEXT NOT NULL, type INTEGER NOT NULL, time INTEGER, "
                        + "PRIMARY KEY (keyword, type))");
    }

    /** Records a searched keyword; one already kept stays where it is. */
    public void addKeyword(String keyword, int type) {
        write(keyword, type, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** Saves a keyword as the newest of its type. */
    public void saveKeyword(String keyword, int type) {
        write(keyword, type, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<String> getKeywords(int type) {
        List<String> keywords = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"keyword"}, "type = ?",
                new String[]{String.valueOf(type)}, null, null, "time DESC, rowid DESC");
        try {
            while (cursor.moveToNext()) {
                keywords.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return keywords;
    }

    private void write(String keyword, int type, int conflict) {
        // Null or empty keywords are dropped, so neither path records a blank search.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("keyword", keyword);
        values.put("type", type);
        values.put("time", System.currentTimeMillis());
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, conflict);
    }
}
