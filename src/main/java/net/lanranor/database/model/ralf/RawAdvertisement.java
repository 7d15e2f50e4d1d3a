package net.lanranor.database.model.ralf;

/** An ad (type banner or skin) and what it opens. */
public class RawAdvertisement extends RawEntity {
    /**
     * mode is a string here, and link is text, not an id.
     */
    public String mode;
    public String link;
    public String photo;
}
