package net.lanranor.contentmanager.callback.put.jsonbody;

import java.util.ArrayList;

/**
 * A person as the server takes it when a participant signs up or edits the profile.
 */
public class PersonBody {
    /**
     * Field names are the JSON keys the server reads; renaming one changes the body that is sent.
     */
    private long id;
    private String name;
    private String email;
    private String type;
    /** Left out of an edit, which keeps the server's value. */
    private Integer is_available_for_meeting;
    private String phone;
    private String info;
    private String company_name;
    private String job_title;
    private ArrayList<Long> categories;

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public void setName(String name) { this.name = name; }

    public String getEmail() { return email; }

    public void setEmail(String email) { this.email = email; }

    public void setType(String type) { this.type = type; }

    /**
     * Takes an int, so once this is called the field is always sent and an edit can no longer
     * leave it out.
     */
    public void setIsAvailableForMeeting(int isAvailableForMeeting) { this.is_available_for_meeting = isAvailableForMeeting; }

    public void setPhone(String phone) { this.phone = phone; }

    public void setInfo(String info) { this.info = info; }

    public void setCompanyName(String companyName) { this.company_name = companyName; }

    public void setJobTitle(String jobTitle) { this.job_title = jobTitle; }

    public void setCategories(ArrayList<Long> categories) { this.categories = categories; }
}
