/*
 * Opens a per-city SQLite database and reads two tables. The departures table maps a station id to
 * a JSON text. The deltas table maps a delta id to a bracketed list of items separated by a comma
 * and a space. Both static query methods take an already opened database, read only the first
 * matching row, close the cursor, and return an empty value when no row matches.
 */
package com.drarenor.transitworld.main.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION	     = 1;
    private static final String KEY_ID	             = "id";
    private static final String DELTA_TABLE_NAME    = "deltas";
    private static final String DEPARTURE_TABLE_NAME = "departures";
    private static final String DEPARTURE_JSON_NAME = "jsonData";
    private static final String DELTA_COLUMN_ID     = "deltaId";
    private static final String STATION_COLUMN_ID   = "stationId";
    private static final String DELTA_DATA          = "deltaData";

    public DatabaseHelper(Context context, String city) {
	// The database file sits in the app's external files directory for the city, named after the
	// city, for example "<dir>/jaipur.db".
	super(context, context.getExternalFilesDir(city) + "/" + city + ".db", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
	db.execSQL("CREATE TABLE IF NOT EXISTS departures (id INTEGER PRIMARY KEY,stationId text,jsonData text)");
	db.execSQL("CREATE TABLE IF NOT EXISTS deltas (id INTEGER PRIMARY KEY,deltaId text,deltaData text)");
    }

    /**
     * Returns the jsonData of the first row for the station, or "" when there is none.
     */
    public static String queryDepartures(String stationId, SQLiteDatabase db) {
	String json = "";
	Cursor cursor = db.rawQuery("select * from departures where stationId=?", new String[]{String.valueOf(stationId)});
	if (cursor != null && cursor.getCount() > 0) {
	    cursor.moveToFirst();
	    json = cursor.getString(cursor.getColumnIndex(DEPARTURE_JSON_NAME));
	}
	if (cursor != null)
	    cursor.close();
	return json;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    public static List<String> queryDeltas(String deltaId, SQLiteDatabase db) {
	String sql = "select * from deltas where deltaId=?";
	List<String> deltas = new ArrayList<>();
	Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(deltaId)});
	if (cursor != null && cursor.getCount() > 0) {
	    cursor.moveToFirst();
	    String data = cursor.getString(cursor.getColumnIndex(DELTA_DATA));
	    deltas = new ArrayList<>();
	    // Strips the first and last characters, then splits on ", "; for example "[10:3, 15:1]"
	    // gives ["10:3", "15:1"]. Arrays.asList returns a fixed-size list.
	    if (data != null && data.length() > 2)
		deltas = Arrays.asList(data.substring(1, data.length() - 1).split(", "));
	}
	if (cursor != null)
	    cursor.close();
	return deltas;
    }
}
