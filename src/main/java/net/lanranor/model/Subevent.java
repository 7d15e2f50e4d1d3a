/*
 * Model of a subevent that adds its own slug and a restricted flag stored as an int. The person is
 * looked up by id or by access code, and both paths go through one private mapper that reads the
 * first row and closes the cursor.
 */
package net.lanranor.model;

import android.database.Cursor;

import net.lanranor.database.AppgradeDatabase;

/** An event inside the app's event, with its own slug, content and login. */
public class Subevent extends Entity {
    public static final String ENTITY = "subevent";

    private String slug;
    private int restricted;

    public Subevent() {
        super(ENTITY);
    }

    public String getSlug() { return slug; }

    public int getRestricted() { return restricted; }

    public static Subevent retrieveData(long id, String eventSlug) {
        // Returns null when no subevent has this id.
        return fromCursor(AppgradeDatabase.getInstance().retrieveSubeventById(id, eventSlug));
    }

    /** The subevent whose access code (custom URL) this is; one with an empty slug when none is. */
    public static Subevent retrieveDataByCustomURL(String code) {
        Subevent subevent = fromCursor(AppgradeDatabase.getInstance().retrieveSubeventByCustomUrl(code));
        if (subevent != null) return subevent;
        // Instead of null, callers get a subevent with id 0 and slug "", so they can test the
        // slug.
        subevent = new Subevent();
        subevent.slug = "";
        return subevent;
    }

    /**
     * Owns the cursor it is given and closes it in finally, whether it returns null, returns a
     * subevent or throws.
     */
    private static Subevent fromCursor(Cursor cursor) {
        try {
            // Only the first row is read; any further matches are ignored.
            if (!cursor.moveToFirst()) return null;
            Subevent subevent = new Subevent();
            subevent.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
            subevent.setEventSlug(cursor.getString(cursor.getColumnIndexOrThrow("event_slug")));
            subevent.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            subevent.setInfo(cursor.getString(cursor.getColumnIndexOrThrow("info")));
            subevent.setType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
            subevent.setPhoto(cursor.getString(cursor.getColumnIndexOrThrow("photo")));
            subevent.slug = cursor.getString(cursor.getColumnIndexOrThrow("slug"));
            subevent.restricted = cursor.getInt(cursor.getColumnIndexOrThrow("restricted"));
            return subevent;
        } finally {
            cursor.close();
        }
    }
}
