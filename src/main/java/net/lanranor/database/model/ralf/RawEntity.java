package net.lanranor.database.model.ralf;

/** What every item the server sends has; active 0 removes it. */
public class RawEntity {
    public long id;
    public String name;
    public String info;
    public String type;
    /**
     * Starts at 1, so an item counts as present unless active is set to 0.
     */
    public int active = 1;

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public String getName() { return name; }

    public void setActive(int active) { this.active = active; }
}
