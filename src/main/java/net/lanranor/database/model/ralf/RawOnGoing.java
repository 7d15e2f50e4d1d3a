/*
 * Holds one session from the server: time span, place, slot count, rsvp and question flags,
 * category and person ids.
 */
package net.lanranor.database.model.ralf;

/** A session; dates in seconds. */
public class RawOnGoing extends RawEntity {
    public long startdate;
    public long enddate;
    public long place_id;
    public int slots;
    public int rsvp_enable;
    public int question_enable;
    public long[] categories;
    public long[] persons;
}
