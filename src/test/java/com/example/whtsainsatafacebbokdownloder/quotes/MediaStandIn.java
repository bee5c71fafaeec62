package com.example.whtsainsatafacebbokdownloder.quotes;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * Stands in for the device's MediaStore (authority "media") under Robolectric: an insert gets the
 * next content://media/.../<n> URI; the test catches the bytes written there with
 * ShadowContentResolver.registerOutputStream (a file descriptor can't be closed under Robolectric
 * on this JDK without --add-opens).
 */
public class MediaStandIn extends ContentProvider {

    static MediaStandIn register() {
        return Robolectric.buildContentProvider(MediaStandIn.class).create("media").get();
    }

    private int rows;
    Uri lastInserted;

    @Override
    public boolean onCreate() {
        return true;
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
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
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
