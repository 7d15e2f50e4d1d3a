/*
 * Person model that adds company name, mail and apid to the common entity fields and extends the
 * parcel format with them. The static loaders read one person of an event by id; the "my data"
 * forms take the id from the participant id stored for the unified-login event.
 */
package net.lanranor.model;

import android.database.Cursor;
import android.os.Parcel;

import net.lanranor.AppgradeApplication;
import net.lanranor.database.AppgradeDatabase;

/** A participant, speaker, exhibitor or team member of an event. */
public class Person extends Entity {
    public static final String ENTITY = "person";

    private String companyName;
    private String mail;
    private String apid;

    public Person() {
        super(ENTITY);
    }

    /**
     * Entity's fields are read first, then these three in the order writeToParcel appends them.
     */
    protected Person(Parcel in) {
        super(in);
        companyName = in.readString();
        mail = in.readString();
        apid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(companyName);
        out.writeString(mail);
        out.writeString(apid);
    }

    /**
     * Unparcelling through this creator yields a Person, so the subclass and its extra fields
     * survive.
     */
    public static final Creator<Person> CREATOR = new Creator<Person>() {
        public Person createFromParcel(Parcel in) { return new Person(in); }

        public Person[] newArray(int size) { return new Person[size]; }
    };

    public String getCompanyName() { return companyName; }

    public void setCompanyName(String companyName) { this.companyName = companyName; }

    public String getMail() { return mail; }

    public String getApid() { return apid; }

    /** The logged-in user's own person record. */
    public static Person retrieveMyData() {
        // If no login is stored, the participant id is 0, and a record with id 0 is looked up.
        return retrieveMyData(AppgradeApplication.getEventSlugWithUnifiedLogin());
    }

    public static Person retrieveMyData(String eventSlug) {
        return retrieveData(User.getParticipantId(eventSlug), eventSlug);
    }

    /** Name, photo and type only; an empty person when the id isn't stored. */
    public static Person retrieveSimpleData(long id, String eventSlug) {
        // Delegates to retrieveData, so the whole row is read, including info, company, mail and
        // apid.
        return retrieveData(id, eventSlug);
    }

    public static Person retrieveData(long id, String eventSlug) {
        Person person = new Person();
        person.setId(id);
        person.setEventSlug(eventSlug);
        // Set before the lookup and overwritten only by a non-null column, so getApid never
        // returns null for a loaded person.
        person.apid = "";
        try (Cursor cursor = AppgradeDatabase.getInstance().retrievePersonById(id, eventSlug)) {
            // When the id has no row, the person still has its id and slug set but null name, info
            // and other fields, rather than being null.
            if (cursor.moveToFirst()) {
                person.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                person.setInfo(cursor.getString(cursor.getColumnIndexOrThrow("info")));
                person.setType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
                person.setPhoto(cursor.getString(cursor.getColumnIndexOrThrow("photo")));
                person.companyName = cursor.getString(cursor.getColumnIndexOrThrow("company_name"));
                person.mail = cursor.getString(cursor.getColumnIndexOrThrow("email"));
                String apid = cursor.getString(cursor.getColumnIndexOrThrow("apid"));
                if (apid != null) person.apid = apid;
            }
        }
        return person;
    }
}
