package net.lanranor.database.model.ralf;

/** A config value of an event (a string, colour, flag or list), by name. */
public class RawConfig {
    public String name;
    public String value;
    /**
     * RawConfig does not extend RawEntity, so it keeps its own active flag, also starting at 1.
     */
    public int active = 1;
}
