package com.dorbefen.locationmanager.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite store of recorded locations.
 */
public class LocationDAO extends SQLiteOpenHelper {
    private static final String DATABASE = "locations.db";
    private static final String TABLE = "locations";
    private static final String WHERE_ID = "id = ?";

    public LocationDAO(Context context) {
        // Version 1: onCreate runs only when the file does not exist yet, and onUpgrade is never
        // reached.
        super(context, DATABASE, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // New rows are unlocked by default. id is an alias of SQLite's rowid, so insert returns
        // it.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY, uuid TEXT, "
                + "timestamp TEXT, json TEXT, locked INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * True only if a row with this record's id was changed. It is false once destroy has removed
     * the row.
     */
    public Boolean unlock(LocationModel location) {
        ContentValues values = new ContentValues();
        values.put("locked", 0);
        return getWritableDatabase().update(TABLE, values, WHERE_ID, idOf(location)) > 0;
    }

    /**
     * True only if a row with this record's id was deleted. Other rows are never touched.
     */
    public Boolean destroy(LocationModel location) {
        return getWritableDatabase().delete(TABLE, WHERE_ID, idOf(location)) > 0;
    }

    private static String[] idOf(LocationModel location) {
        // The id is passed as a bound argument for WHERE_ID's placeholder.
        return new String[] { String.valueOf(location.getId()) };
    }
}
