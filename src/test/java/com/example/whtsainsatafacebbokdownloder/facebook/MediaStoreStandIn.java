package com.example.whtsainsatafacebbokdownloder.facebook;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the device's MediaStore (authority "media") under Robolectric: a Video.Media query
 * with "_data like ?" answers one row per file in the folder named by the pattern, in name order.
 * A file's duration is what the test puts in {@link #DURATIONS}.
 */
public class MediaStoreStandIn extends ContentProvider {

    public static final Map<String, Long> DURATIONS = new HashMap<>();

    public static void register() {
        DURATIONS.clear();
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create(MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        File[] files = new File(args[0].replace("%", "")).listFiles();
        if (files == null) {
            return cursor;
        }
        Arrays.sort(files);
        for (int i = 0; i < files.length; i++) {
            File f = files[i];
            Map<String, Object> row = new HashMap<>();
            row.put(MediaStore.Video.Media.DATA, f.getAbsolutePath());
            row.put(MediaStore.Video.Media.DISPLAY_NAME, f.getName());
            row.put(MediaStore.Video.Media.SIZE, f.length());
            row.put(MediaStore.Video.Media._ID, i + 1);
            row.put(MediaStore.Video.Media.DURATION, DURATIONS.containsKey(f.getName()) ? DURATIONS.get(f.getName()) : 0L);
            Object[] values = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                values[c] = row.get(projection[c]);
            }
            cursor.addRow(values);
        }
        return cursor;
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
