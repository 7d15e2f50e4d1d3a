/*
 * A plain mutable record of one block, with a getter and setter per field and no logic of its own;
 * callers fill it and read it back field by field.
 */
package net.lanranor.model;

/** The user's block of an entity or person, kept until the server has it (synced). */
public class Blacklist {
    /**
     * There is no constructor that fills the fields, so each one keeps its Java default (0, null
     * or false) until its setter runs.
     */
    private long id;
    private long ralfId;
    private int active;
    private String mode;
    private String link;
    private long fromPerson;
    private String eventSlug;
    private String type;
    /**
     * Nothing in this class changes it: a new instance starts false and keeps whatever the caller
     * last set.
     */
    private boolean synced;

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public long getRalfId() { return ralfId; }

    public void setRalfId(long ralfId) { this.ralfId = ralfId; }

    public int getActive() { return active; }

    public void setActive(int active) { this.active = active; }

    public String getMode() { return mode; }

    public void setMode(String mode) { this.mode = mode; }

    public String getLink() { return link; }

    public void setLink(String link) { this.link = link; }

    public long getFromPerson() { return fromPerson; }

    public void setFromPerson(long fromPerson) { this.fromPerson = fromPerson; }

    public String getEventSlug() { return eventSlug; }

    public void setEventSlug(String eventSlug) { this.eventSlug = eventSlug; }

    public String getType() { return type; }

    public void setType(String type) { this.type = type; }

    public boolean getSynced() { return synced; }

    public void setSynced(boolean synced) { this.synced = synced; }
}
