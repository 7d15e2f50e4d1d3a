/*
 * Holds one event person from the server, with contact data, company link, team, flags and
 * category ids.
 */
package net.lanranor.database.model.ralf;

/** A person of the event. */
public class RawPerson extends RawEntity {
    public String photo;
    public String email;
    public String phone;
    public String company_name;
    public String job_title;
    public long company_id;
    public long team;
    public String apid;
    public int super_user;
    public long[] categories;

    /**
     * Returns the email field as stored.
     */
    public String getEmail() { return email; }
}
