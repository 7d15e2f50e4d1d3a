/*
 * Holds one subevent from the server: slug, photo, time span, restriction flag and custom url.
 */
package net.lanranor.database.model.ralf;

/** A subevent; times in seconds. */
public class RawSubevent extends RawEntity {
    public String slug;
    public String photo;
    public long start_time;
    public long end_time;
    public int restricted;
    public String custom_url;
}
