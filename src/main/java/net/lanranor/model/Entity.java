/*
 * Base model of all content: the kind string is fixed when the object is built, and subclasses
 * pass their own. Parceling writes the kind, id and six strings in a fixed order that the Parcel
 * constructor reads back. The static helpers turn rows from AppgradeDatabase cursors into Entity
 * or Person objects and close those cursors.
 */
package net.lanranor.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import net.lanranor.AppgradeApplication;
import net.lanranor.database.AppgradeDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Anything the event shows: its kind (entity, e.g. "person"), the fields every kind has, and the
 * user's bookmarks on it.
 */
public class Entity implements Parcelable {
    /**
     * Final and set once by the constructor; subclasses fix it to their own kind, such as "person"
     * or "ongoing".
     */
    private final String entity;
    private long id;
    private String name;
    private String info;
    private String type;
    private String photo;
    private String eventSlug;
    private String extId;
    /**
     * Initialised so that a new entity has empty, non-null collections; the setters replace the
     * reference outright.
     */
    private HashMap<String, Bookmark> bookmarks = new HashMap<>();
    private ArrayList<Entity> hyperlinks = new ArrayList<>();

    public Entity(String entity) {
        this.entity = entity;
    }

    /**
     * Must read in exactly the order writeToParcel writes; subclasses such as Person call this
     * first and then read their own fields after it.
     */
    protected Entity(Parcel in) {
        entity = in.readString();
        id = in.readLong();
        name = in.readString();
        info = in.readString();
        type = in.readString();
        photo = in.readString();
        eventSlug = in.readString();
        extId = in.readString();
    }

    /**
     * Bookmarks and hyperlinks are not written, so after a parcel round trip they come back as the
     * empty collections from the field initialisers.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(entity);
        out.writeLong(id);
        out.writeString(name);
        out.writeString(info);
        out.writeString(type);
        out.writeString(photo);
        out.writeString(eventSlug);
        out.writeString(extId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getEntity() { return entity; }

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getInfo() { return info; }

    public void setInfo(String info) { this.info = info; }

    public String getType() { return type; }

    public void setType(String type) { this.type = type; }

    public String getPhoto() { return photo; }

    public void setPhoto(String photo) { this.photo = photo; }

    public String getEventSlug() { return eventSlug; }

    public void setEventSlug(String eventSlug) { this.eventSlug = eventSlug; }

    public void setExtId(String extId) { this.extId = extId; }

    public HashMap<String, Bookmark> getBookmarks() { return bookmarks; }

    public void setBookmarks(HashMap<String, Bookmark> bookmarks) { this.bookmarks = bookmarks; }

    public ArrayList<Entity> getHyperlinks() { return hyperlinks; }

    public void setHyperlinks(ArrayList<Entity> hyperlinks) { this.hyperlinks = hyperlinks; }

    /** The person who wrote it, or null for content that belongs to nobody. */
    public Long getOwnerId() {
        // Only an Interaction whose getFromPerson() is above 0 has an owner; 0 or below, or any
        // other class, gives null.
        if (this instanceof Interaction && ((Interaction) this).getFromPerson() > 0) {
            return ((Interaction) this).getFromPerson();
        }
        return null;
    }

    public boolean belongsToSomeone() {
        return getOwnerId() != null;
    }

    /** The links of an entity of the current event: each a name (title) and info (address). */
    public static ArrayList<Entity> retrieveHyperlinksByEntityId(String mode, long id) {
        ArrayList<Entity> hyperlinks = new ArrayList<>();
        // The event is always the current one, not a parameter; try-with-resources closes the
        // cursor even if a column lookup throws.
        try (Cursor cursor = AppgradeDatabase.getInstance().retrieveHyperlinksByEntityId(mode, id, AppgradeApplication.getCurrentEventSlug())) {
            while (cursor.moveToNext()) {
                // Each row becomes a new entity of kind "hyperlink" in cursor order; its photo and
                // event slug stay null, and no rows give an empty list.
                Entity hyperlink = new Entity("hyperlink");
                hyperlink.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                hyperlink.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                hyperlink.setInfo(cursor.getString(cursor.getColumnIndexOrThrow("info")));
                hyperlink.setType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
                hyperlinks.add(hyperlink);
            }
        }
        return hyperlinks;
    }

    /** Any entity's common fields, by its kind and id; null when it isn't stored. */
    public static Entity getDataByEntityNameAndEntityId(String mode, long id, String eventSlug) {
        try (Cursor cursor = AppgradeDatabase.getInstance().retrieveEntityById(mode, id, eventSlug)) {
            // Only the first row is used; the cursor is closed on this early return too.
            if (!cursor.moveToFirst()) return null;
            // The mode "ongoing" gets an OnGoing so callers can cast it, though its dates and RSVP
            // fields stay at their defaults; any other mode gives a plain Entity of that kind. The
            // mode must not be null.
            Entity entity = mode.equals("ongoing") ? new OnGoing() : new Entity(mode);
            // The id and slug come from the arguments, not the row; only name and type are read,
            // so info and photo stay null.
            entity.setId(id);
            entity.setEventSlug(eventSlug);
            entity.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            entity.setType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
            return entity;
        }
    }

    /** Persons grouped by the cursor's role column (e.g. "from", "to"); the cursor is closed. */
    public static HashMap<String, List<Person>> getPersonHashMap(Cursor cursor) {
        // The caller hands over the cursor, and the finally block closes it even when a column is
        // missing. For example, rows with roles from, to, from give {"from": [first, third], "to":
        // [second]}.
        HashMap<String, List<Person>> persons = new HashMap<>();
        try {
            while (cursor.moveToNext()) {
                Person person = new Person();
                person.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                person.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                person.setPhoto(cursor.getString(cursor.getColumnIndexOrThrow("photo")));
                person.setType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
                String role = cursor.getString(cursor.getColumnIndexOrThrow("role"));
                // A list is created the first time a role appears; a null role works as an
                // ordinary HashMap key.
                if (!persons.containsKey(role)) persons.put(role, new ArrayList<>());
                persons.get(role).add(person);
            }
        } finally {
            cursor.close();
        }
        return persons;
    }
}
