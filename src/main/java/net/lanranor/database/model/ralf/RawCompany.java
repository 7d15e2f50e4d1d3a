/*
 * Holds one exhibitor or sponsor from the server: contact data, photo, place id and category ids.
 */
package net.lanranor.database.model.ralf;

/** An exhibitor or sponsor. */
public class RawCompany extends RawEntity {
    public String photo;
    public String email;
    public String phone;
    public String website;
    public long place_id;
    public long[] categories;
}
