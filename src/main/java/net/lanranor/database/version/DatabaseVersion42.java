/*
 * Schema step that adds an integer slots column to the ongoing table, with existing and new rows
 * defaulting to 0, by running one ALTER TABLE statement.
 */
package net.lanranor.database.version;

import android.database.sqlite.SQLiteDatabase;

import net.lanranor.database.EntityBaseColumns;

public class DatabaseVersion42 {

    public static void update(SQLiteDatabase database) {
        database.execSQL("ALTER TABLE " + OnGoingTable.TABLE_NAME + " ADD COLUMN " + OnGoingTable.SLOTS + " INTEGER DEFAULT 0");
    }

    private static abstract class OnGoingTable implements EntityBaseColumns {
        public static final String TABLE_NAME = "ongoing";
        public static final String SLOTS = "slots";
    }
}
