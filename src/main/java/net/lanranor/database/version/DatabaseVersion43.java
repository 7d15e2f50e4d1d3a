/*
 * Schema step that creates the notification table with a single CREATE TABLE statement. Column
 * names come from the nested NotificationTable constants, from EntityBaseColumns, and from three
 * literal names.
 */
package net.lanranor.database.version;

import android.database.sqlite.SQLiteDatabase;

import net.lanranor.database.EntityBaseColumns;

public class DatabaseVersion43 {

    public static void update(SQLiteDatabase database) {

        // The primary key pairs the id with the event slug, so two rows may share an id when their
        // slugs differ; inserting a repeated pair fails. pub_date is stored as an integer.
        String CREATE_NOTIFICATION_TABLE = "CREATE TABLE " + NotificationTable.TABLE_NAME + " (" + NotificationTable._ID +
                " INTEGER," + NotificationTable.EVENT_SLUG + " TEXT," + "name" + " TEXT," +
                "info" + " TEXT," + "type" + " TEXT," + NotificationTable.MODE +
                " TEXT," + NotificationTable.LINK + " TEXT," + NotificationTable.PUB_DATE + " INTEGER," +
                "PRIMARY KEY (" + NotificationTable._ID + "," + NotificationTable.EVENT_SLUG + ") )";

        database.execSQL(CREATE_NOTIFICATION_TABLE);
    }

    private static abstract class NotificationTable implements EntityBaseColumns {
        public static final String TABLE_NAME = "notification";

        public static final String FROM_PERSON = "from_person";
        public static final String MODE = "mode";
        public static final String LINK = "link";
        public static final String PUB_DATE = "pub_date";
        public static final String SYNC = "sync";
    }

}
