package net.lanranor.database.model.ralf;

/** A lead as the server keeps it; id is the server's. */
public class RawLead extends RawEntity {
    public String credential_id;
    public String credential_type;
    public String scanned_info;
    public String job_title;
    public String company_name;
    public String phone;
    public String email;
    public String city;
    public String state;
    public String country;
    public long person_id;
    public long from_person;
    public long team;
    public long pub_date;
    public int rating;
}
