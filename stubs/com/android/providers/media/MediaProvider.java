package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the device's media store (the "media" content provider), which Robolectric lacks.
 * It answers MediaStore's video and audio queries from the media files under the folder that
 * the start command or a test names with setFolder, which also register it for the "media"
 * authority. Audio under Ringtones, Notifications or Alarms is not music, as on a device.
 */
public class MediaProvider extends ContentProvider {
    private static final List<String> VIDEO = Arrays.asList("mp4", "mkv", "webm", "3gp", "avi", "mov");
    private static final List<String> AUDIO = Arrays.asList("mp3", "m4a", "aac", "ogg", "wav", "flac", "opus");
    private static final List<String> NOT_MUSIC = Arrays.asList("ringtones", "notifications", "alarms");

    private static File folder;

    public static void setFolder(File dir) {
        folder = dir;
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                + " duration INTEGER, album_id INTEGER, is_music INTEGER)");
        return true;
    }

    /** Each query reads the folder afresh, so files added or deleted since show as they are. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        db.delete("files", null, null);
        boolean audio = uri.getPathSegments().contains("audio");
        if (folder != null) {
            add(db, folder, audio ? AUDIO : VIDEO);
        }
        return db.query("files", projection, selection, selectionArgs, null, null, sortOrder);
    }

    private static void add(SQLiteDatabase db, File dir, List<String> extensions) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName();
            String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            if (file.isDirectory()) {
                add(db, file, extensions);
            } else if (extensions.contains(extension)) {
                ContentValues row = new ContentValues();
                row.put("_data", file.getAbsolutePath());
                row.put("_display_name", name);
                row.put("is_music", NOT_MUSIC.contains(dir.getName().toLowerCase(Locale.ROOT)) ? 0 : 1);
                db.insert("files", null, row);
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
