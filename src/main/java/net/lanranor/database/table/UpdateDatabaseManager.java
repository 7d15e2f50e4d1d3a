/*
 * Stores and reads, in the last_update table, the latest change time the server reported for each
 * content type and event slug.
 */
package net.lanranor.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.lanranor.database.AppgradeDatabase;

/** The time of the latest change the server sent, per content type and event. */
public class UpdateDatabaseManager {

    public static void updateLastUpdateForEntityOrType(String type, long lastUpdate, String eventSlug) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("last_update", lastUpdate);
        values.put("event_slug", eventSlug);
        AppgradeDatabase.getInstance();
        // CONFLICT_REPLACE removes any row that breaks a uniqueness constraint of the table before
        // inserting, so saving the same key again replaces the row rather than failing.
        AppgradeDatabase.mSqliteDatabase.insertWithOnConflict("last_update", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** 0 until the type has been synced once. */
    public static long retrieveLastUpdateForEntityOrType(String type, String eventSlug) {
        AppgradeDatabase.getInstance();
        try (Cursor cursor = AppgradeDatabase.mSqliteDatabase.rawQuery("SELECT last_update FROM last_update WHERE type = ? AND event_slug = ?",
                new String[]{type, eventSlug})) {
            // The try block closes the cursor whichever branch returns, and only the first
            // matching row is read.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
    }
}
