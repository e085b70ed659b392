package com.dorbefen.locationmanager.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationModelTest {
    private LocationDAO dao;
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        dao = new LocationDAO(RuntimeEnvironment.getApplication());
        db = dao.getWritableDatabase();
    }

    @After
    public void tearDown() {
        dao.close();
    }

    /**
     * Rows start locked so that unlock has something to change. The uuid is derived from the JSON
     * so that the two rows differ.
     */
    private int insertLocked(String json) {
        ContentValues values = new ContentValues();
        values.put("uuid", "uuid-" + json.hashCode());
        values.put("timestamp", "2026-12-12T08:00:00Z");
        values.put("json", json);
        values.put("locked", 1);
        // The rowid returned by insert is the row's id, because id is INTEGER PRIMARY KEY.
        return (int) db.insert("locations", null, values);
    }

    private long locked(int id) {
        return DatabaseUtils.longForQuery(db, "SELECT locked FROM locations WHERE id = ?", new String[] { String.valueOf(id) });
    }

    @Test
    public void unlockAndDestroyActOnTheRecordsOwnRow() throws Exception {
        String json = "{\"latitude\":45.5,\"longitude\":-73.6}";
        int id = insertLocked(json);
        // A second locked row shows that unlock and destroy reach only the row with the record's
        // own id.
        int other = insertLocked("[1]");
        LocationModel location = new LocationModel(dao, id, "uuid", "2026-12-12T08:00:00Z", json);
        assertEquals(45.5, ((JSONObject) location.getJson()).getDouble("latitude"), 0);

        assertTrue(location.unlock());
        assertEquals(0, locked(id));
        assertEquals(1, locked(other));

        assertTrue(location.destroy());
        assertTrue(location.destroyed);
        try (Cursor rows = db.rawQuery("SELECT id FROM locations", null)) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals(other, rows.getInt(0));
        }
        // With the row gone, no row matches, so unlock reports false.
        assertFalse(location.unlock());
    }

    @Test
    public void parsesAnArrayAndLeavesJsonNullForOtherText() {
        // No rows are inserted here. Only the text passed in is parsed.
        assertEquals(2, ((JSONArray) new LocationModel(dao, 1, "uuid", "now", "[1,2]").getJson()).length());
        assertNull(new LocationModel(dao, 2, "uuid", "now", "latitude=45.5").getJson());
    }
}
