package net.lanranor.model;

/** A name and value that belong to another entity, such as a poll option of an entry. */
public class Meta extends Entity {
    /**
     * The kind comes from the caller, unlike subclasses with a fixed kind.
     */
    public Meta(String entity) {
        super(entity);
    }
}
