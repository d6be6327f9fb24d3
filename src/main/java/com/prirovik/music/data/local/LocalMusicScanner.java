/*
 * Queries MediaStore's external audio table for music rows, optionally filtered by a title
 * substring, and sorts them by title. Each row becomes a Music with an empty media, so
 * getDownloadUrl hands back the file path unchanged.
 */
package com.prirovik.music.data.local;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.prirovik.music.beans.Music;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The music files on the device, from MediaStore, by title. Each is a Music with an empty media
 * and its file path as downloadUrl.
 */
public class LocalMusicScanner {

    private static final String[] PROJECTION = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.DATA
    };

    public List<Music> scan(Context context) {
        // IS_MUSIC != 0 leaves out ringtones, alarms and other audio not flagged as music.
        return query(context, MediaStore.Audio.Media.IS_MUSIC + " != 0", null);
    }

    public List<Music> search(Context context, String keyword) {
        return query(context, MediaStore.Audio.Media.IS_MUSIC + " != 0 AND " + MediaStore.Audio.Media.TITLE + " LIKE ?",
                new String[]{"%" + keyword + "%"});
    }

    private List<Music> query(Context context, String selection, String[] args) {
        List<Music> musics = new ArrayList<>();
        // A null context, or a null cursor from the resolver, gives an empty list instead of an
        // error.
        if (context == null) {
            return musics;
        }
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                PROJECTION, selection, args, MediaStore.Audio.Media.TITLE + " ASC");
        if (cursor == null) {
            return musics;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(3);
                // Rows whose file is gone are left out.
                if (path == null || !new File(path).isFile()) {
                    continue;
                }
                // Column indexes follow PROJECTION's order: 0 is the id, 1 the title, 2 the
                // duration in milliseconds and 3 the file path.
                musics.add(new Music(cursor.getString(0), cursor.getString(1), cursor.getLong(2), "", path));
            }
        } finally {
            cursor.close();
        }
        return musics;
    }
}
