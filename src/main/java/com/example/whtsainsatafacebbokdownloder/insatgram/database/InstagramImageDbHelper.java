/*
 * Stores names in a single SQLite table named recent, in the instagramimage.db file at schema
 * version 1. saveRecent adds one row per call, and the framework calls onCreate or onUpgrade to
 * build or rebuild the table.
 */
package com.example.whtsainsatafacebbokdownloder.insatgram.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class InstagramImageDbHelper extends SQLiteOpenHelper {
    public InstagramImageDbHelper(Context context) {
        super(context, "instagramimage.db", null, 1);
    }
    /**
     * Opens the database, inserts a row with only name set, then closes it. SQLite assigns id as
     * the integer primary key and leaves time null, and repeated names become separate rows.
     */
    public void saveRecent(String name) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", name);
        db.insert("recent", null, contentValues);
        db.close();
    }
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE recent(id INTEGER PRIMARY KEY,name TEXT,time TEXT )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards every stored row, because the table is dropped and recreated
        // empty.
        db.execSQL("DROP TABLE IF EXISTS recent");
        onCreate(db);
    }

}
