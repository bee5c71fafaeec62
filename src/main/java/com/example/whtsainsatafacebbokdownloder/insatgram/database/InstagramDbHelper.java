/*
 * SQLiteOpenHelper calls onCreate the first time the database file is opened and onUpgrade when
 * the constructor's version number rises. savePost is the only write here. Callers pass
 * already-serialised text for the caption and media columns, and the helper does not parse them.
 */
package com.example.whtsainsatafacebbokdownloder.insatgram.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens "instagrampost.db"; the "posts" table holds one row per saved post: its id (the
 * shortcode), the owner's picture URL and name, the caption as Base64 text, the media as a JSON
 * array of MediaItem, and the time it was saved (newest rows are listed first).
 */
public class InstagramDbHelper extends SQLiteOpenHelper {
    public InstagramDbHelper(Context context) {
        // Version 1. Raising it makes onUpgrade drop and recreate posts, which deletes every saved
        // row.
        super(context, "instagrampost.db", null, 1);
    }

    /**
     * Saving a post again replaces its row, so each post id is listed once.
     */
    public void savePost(String id, String profilePicUrl, String username, String caption, String media) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", id);
        contentValues.put("profile_pic_url", profilePicUrl);
        contentValues.put("username", username);
        contentValues.put("caption", caption);
        contentValues.put("media", media);
        // Stamped at save time, so saving a post again also moves it to the newest position.
        contentValues.put("time", System.currentTimeMillis());
        db.insertWithOnConflict("posts", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE posts(id TEXT PRIMARY KEY,profile_pic_url TEXT,username TEXT,caption TEXT,media TEXT,time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS posts");
        onCreate(db);
    }
}
