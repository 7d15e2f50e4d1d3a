package net.lanranor.database.model.ralf;

/** A timeline post, with its poll options. */
public class RawEntry extends RawEntity {
    public String image;
    public long pub_date;
    public long pin_date;
    public String mode;
    public String link;
    public int premium;
    public long from_person;
    /**
     * Each poll option has only the common RawEntity fields, with no date or person.
     */
    public RawEntity[] poll;
}
