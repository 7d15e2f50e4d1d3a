package net.lanranor.database.model.ralf;

/** A block the server keeps for the user; id is the server's. */
public class RawBlacklist extends RawEntity {
    public String mode;
    /**
     * Text here, while RawBookmark and RawHyperlink keep link as a numeric id.
     */
    public String link;
    public long from_person;
}
