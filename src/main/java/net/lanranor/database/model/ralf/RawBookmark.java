package net.lanranor.database.model.ralf;

/** A mark on an entity (favorite, like, rating, rsvp, poll, comment …); id is the server's. */
public class RawBookmark extends RawEntity {
    public String mode;
    /**
     * A numeric id here, while RawBlacklist and RawAdvertisement keep link as text.
     */
    public long link;
    public String value;
    public long from_person;
    public long pub_date;
    public long last_update;
}
