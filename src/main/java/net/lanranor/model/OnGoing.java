/*
 * Session model that adds RSVP settings and coloured categories to a scheduled entity.
 * retrieveData finds the row by id, fromCursor maps it and runs a second query for the session's
 * categories, and retrieveData then attaches the bookmarks.
 */
package net.lanranor.model;

import android.database.Cursor;

import net.lanranor.database.AppgradeDatabase;

import java.util.ArrayList;
import java.util.List;

/** A session of the event's agenda. */
public class OnGoing extends ScheduleEntity {
    public static final String ENTITY = "ongoing";

    private boolean rsvpEnable;
    private int slots;
    private int rsvpCount;
    /**
     * Starts empty and is filled only by fromCursor; the getter returns this live list.
     */
    private List<Category> coloredCategories = new ArrayList<>();

    public OnGoing() {
        super(ENTITY);
    }

    public boolean isRSVPEnable() { return rsvpEnable; }

    public int getSlots() { return slots; }

    public int getRsvpCount() { return rsvpCount; }

    public void setRsvpCount(int rsvpCount) { this.rsvpCount = rsvpCount; }

    public List<Category> getColoredCategories() { return coloredCategories; }

    /** The session with its categories; null when it isn't stored. */
    public static OnGoing retrieveData(long id, String eventSlug) {
        AppgradeDatabase db = AppgradeDatabase.getInstance();
        // try-with-resources closes the cursor whether a session is returned or null.
        try (Cursor cursor = db.retrieveOnGoingById(id, eventSlug)) {
            if (!cursor.moveToFirst()) return null;
            OnGoing onGoing = fromCursor(cursor);
            // Bookmarks are attached only here, so a session built by fromCursor alone has an
            // empty bookmark map.
            onGoing.setBookmarks(Bookmark.retrieveSingleBookmarksByEntityId(onGoing, eventSlug));
            return onGoing;
        }
    }

    /** A session row of the ongoing table (dates in seconds there), with its coloured categories. */
    public static OnGoing fromCursor(Cursor cursor) {
        OnGoing onGoing = new OnGoing();
        onGoing.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        onGoing.setEventSlug(cursor.getString(cursor.getColumnIndexOrThrow("event_slug")));
        onGoing.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        onGoing.setInfo(cursor.getString(cursor.getColumnIndexOrThrow("info")));
        onGoing.setType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
        // The seconds are multiplied as a long, so there is no int overflow; for example, 3600
        // becomes 3,600,000 ms.
        onGoing.setStartDate(cursor.getLong(cursor.getColumnIndexOrThrow("startdate")) * 1000);
        onGoing.setEndDate(cursor.getLong(cursor.getColumnIndexOrThrow("enddate")) * 1000);
        // Only exactly 1 turns RSVP on; any other value leaves it off.
        onGoing.rsvpEnable = cursor.getInt(cursor.getColumnIndexOrThrow("rsvp_enable")) == 1;
        onGoing.slots = cursor.getInt(cursor.getColumnIndexOrThrow("slots"));
        // Uses the id and slug set just above, so those lines must come first. The caller's cursor
        // is neither moved nor closed, while this category cursor is closed here, and each
        // category's parent stays 0.
        try (Cursor categories = AppgradeDatabase.getInstance().retrieveCategoriesOfEntity(ENTITY, onGoing.getId(), onGoing.getEventSlug())) {
            while (categories.moveToNext()) {
                Category category = new Category();
                category.setId(categories.getLong(categories.getColumnIndexOrThrow("_id")));
                category.setName(categories.getString(categories.getColumnIndexOrThrow("name")));
                category.setColor(categories.getString(categories.getColumnIndexOrThrow("color")));
                onGoing.coloredCategories.add(category);
            }
        }
        return onGoing;
    }
}
