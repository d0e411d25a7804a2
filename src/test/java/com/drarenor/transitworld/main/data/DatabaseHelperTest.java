/*
 * Checks that the city database helper writes station JSON and deltas into the city's database
 * file and reads them back, including the empty results for unknown ids. The file itself must be
 * in the city folder of the external files directory.
 */
package com.drarenor.transitworld.main.data;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void readsStationJsonAndDeltasFromTheCityDatabaseFile() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // The helper for "jaipur" creates the database file on first open.
        SQLiteDatabase db = new DatabaseHelper(context, "jaipur").getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("stationId", "S1");
        row.put("jsonData", "{\"a\":{\"i\":\"S1\"}}");
        db.insert("departures", null, row);
        ContentValues delta = new ContentValues();
        delta.put("deltaId", "d1");
        // Deltas are stored as one bracketed, comma-separated string.
        delta.put("deltaData", "[5:3, 10:2]");
        db.insert("deltas", null, delta);

        assertEquals("{\"a\":{\"i\":\"S1\"}}", DatabaseHelper.queryDepartures("S1", db));
        assertEquals("", DatabaseHelper.queryDepartures("S2", db));
        // queryDeltas strips the brackets and splits on commas without the spaces: "[5:3, 10:2]"
        // gives "5:3" and "10:2".
        assertEquals(Arrays.asList("5:3", "10:2"), DatabaseHelper.queryDeltas("d1", db));
        // An unknown delta id gives an empty list and an unknown station an empty string, never
        // null.
        assertEquals(0, DatabaseHelper.queryDeltas("none", db).size());
        // The database file is named after the city and kept in that city's folder under external
        // files.
        assertEquals(true, new File(context.getExternalFilesDir("jaipur"), "jaipur.db").exists());
    }
}
