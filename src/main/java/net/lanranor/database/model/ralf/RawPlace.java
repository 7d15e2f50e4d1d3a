package net.lanranor.database.model.ralf;

/** A place on the floor plan, in map units. */
public class RawPlace extends RawEntity {
    public int floor;
    public float x;
    public float y;
    public float width;
    public float height;
    /**
     * Starts at 1, the same way active does.
     */
    public int visible = 1;
}
