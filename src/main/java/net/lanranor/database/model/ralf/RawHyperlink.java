package net.lanranor.database.model.ralf;

/** A link (info) shown on an entity (mode, link). */
public class RawHyperlink extends RawEntity {
    public String mode;
    /**
     * Together with mode, it names the entity the link is shown on, as a number here.
     */
    public long link;
}
