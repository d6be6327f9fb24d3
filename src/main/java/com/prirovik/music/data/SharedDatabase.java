package com.prirovik.music.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * One open database of the music screens per application and file name, shared by every store that
 * uses it; created with its one table on first use.
 */
public class SharedDatabase extends SQLiteOpenHelper {
    private static final Map<String, SharedDatabase> shared = new HashMap<>();
    private final Context app;
    private final String createSql;

    private SharedDatabase(Context app, String name, String createSql) {
        super(app, name, null, 1);
        this.app = app;
        this.createSql = createSql;
    }

    public static synchronized SharedDatabase of(Context app, String name, String createSql) {
        SharedDatabase db = shared.get(name);
        if (db == null || db.app != app) {
            db = new SharedDatabase(app, name, createSql);
            shared.put(name, db);
        }
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
