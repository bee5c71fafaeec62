/*
 * Answers the app's MediaStore requests in tests from the test's own file system. register clears
 * the shared static state and creates the provider under MediaStore's authority. After that,
 * inserts hand out numbered URIs, queries list the files of one folder, and every call() records a
 * scanned path. DURATIONS and SCANNED are static, so tests fill or read them without holding the
 * instance. register must run before each test so entries from an earlier test don't leak in.
 * Updates always report one changed row and deletes report none.
 */
package com.example.whtsainsatafacebbokdownloder;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the device's MediaStore (authority "media") under Robolectric:
 * - an insert gets the next content://media/.../<n> URI (the test catches the bytes written there
 *   with ShadowContentResolver.registerOutputStream: a file descriptor can't be closed under
 *   Robolectric on this JDK without --add-opens);
 * - a Video.Media query with "_data like ?" answers one row per file in the folder named by the
 *   pattern, in name order, with the duration the test puts in {@link #DURATIONS};
 * - the paths the media scanner hands it are kept in {@link #SCANNED}.
 */
public class MediaStoreStandIn extends ContentProvider {

    /**
     * Durations in milliseconds, keyed by bare file name rather than path; any file missing here
     * is reported with duration 0.
     */
    public static final Map<String, Long> DURATIONS = new HashMap<>();
    /**
     * Holds the arg of every call() in arrival order. It is a synchronized list, so adds and the
     * test's reads don't race.
     */
    public static final List<String> SCANNED = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Counter behind the inserted URIs. It starts at 0 for each provider instance, so the first
     * insert ends in /1.
     */
    private int rows;
    public Uri lastInserted;

    public static MediaStoreStandIn register() {
        DURATIONS.clear();
        SCANNED.clear();
        // Robolectric creates this provider and registers it under MediaStore.AUTHORITY, so the
        // app's content resolver reaches this instance.
        return Robolectric.buildContentProvider(MediaStoreStandIn.class).create(MediaStore.AUTHORITY).get();
    }

    /**
     * FileProvider keeps the roots of its first call in a static cache, which outlives the test
     * that filled it, while each test gets its own external storage folder.
     */
    public static void clearFileProviderRoots() {
        try {
            // Reads FileProvider's private static cache through reflection. If the field is
            // missing, the test fails with an AssertionError instead of running on stale roots.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Every call is taken as a scan, whatever the method name.
        SCANNED.add(arg);
        return new Bundle();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        lastInserted = uri.buildUpon().appendPath(String.valueOf(++rows)).build();
        return lastInserted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // A query without selection args gets no cursor at all.
        if (args == null) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        // The arg is a like-pattern such as "/storage/x/dir/%". Removing every % leaves the folder
        // path. A missing folder, or a path that is not a folder, makes listFiles return null, and
        // the caller gets an empty cursor.
        File[] files = new File(args[0].replace("%", "")).listFiles();
        if (files == null) {
            return cursor;
        }
        // Files sort by path, which within one folder is name order. _ID follows that order: the
        // first file gets 1, the second gets 2.
        Arrays.sort(files);
        for (int i = 0; i < files.length; i++) {
            File f = files[i];
            Map<String, Object> row = new HashMap<>();
            row.put(MediaStore.Video.Media.DATA, f.getAbsolutePath());
            row.put(MediaStore.Video.Media.DISPLAY_NAME, f.getName());
            row.put(MediaStore.Video.Media.SIZE, f.length());
            row.put(MediaStore.Video.Media._ID, i + 1);
            row.put(MediaStore.Video.Media.DURATION, DURATIONS.containsKey(f.getName()) ? DURATIONS.get(f.getName()) : 0L);
            // Only the requested columns are filled, in projection order. A requested column this
            // map lacks is left null.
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
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
