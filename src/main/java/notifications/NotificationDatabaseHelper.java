/*
 * Owns the eltaria_fcm.db SQLite database at schema version 1, with one notifications table whose
 * columns mirror the fields of EltariaNotification. The table is created on first open, and
 * insertNotification adds one row for each received message.
 */
package notifications;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NotificationDatabaseHelper extends SQLiteOpenHelper {

    public NotificationDatabaseHelper(Context context) {
        super(context, "eltaria_fcm.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ID autoincrements, so rows keep their arrival order and the IDs of deleted rows are not
        // reused.
        db.execSQL("CREATE TABLE IF NOT EXISTS notifications (ID INTEGER PRIMARY KEY AUTOINCREMENT,title TEXT,message TEXT,received_time LONG,expiry_time LONG,isDisplayed INTEGER,click_action TEXT,deeplink TEXT,param_keys TEXT,param_values TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version bump drops every stored notification and recreates an empty table.
        db.execSQL("DROP TABLE IF EXISTS notifications");
        onCreate(db);
    }

    public void insertNotification(EltariaNotification notification) {
        if (notification != null) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            // Null string fields are left out of the values, and SQLite stores NULL for the
            // columns that are missing.
            if (notification.getTitle() != null) {
                contentValues.put("title", notification.getTitle());
            }
            if (notification.getMessage() != null) {
                contentValues.put("message", notification.getMessage());
            }
            if (notification.getClickAction() != null) {
                contentValues.put("click_action", notification.getClickAction());
            }
            if (notification.getDeeplink() != null) {
                contentValues.put("deeplink", notification.getDeeplink());
            }
            if (notification.getParamKeys() != null) {
                contentValues.put("param_keys", notification.getParamKeys());
            }
            if (notification.getParamValues() != null) {
                contentValues.put("param_values", notification.getParamValues());
            }
            // The numeric fields are always written, so a notification that lacked these entries
            // stores 0 for them.
            contentValues.put("received_time", notification.getReceivedTime());
            contentValues.put("isDisplayed", notification.getIsDisplayed());
            contentValues.put("expiry_time", notification.getExpiryTime());
            // insert returns -1 on failure rather than throwing, and that result is not checked;
            // the database is closed after each single insert.
            db.insert("notifications", null, contentValues);
            db.close();
        }
    }
}
