package net.lanranor.contentmanager.callback.put.jsonbody;

/**
 * A person as the server takes it when a participant signs up or edits the profile.
 */
public class PersonBody {
    private long id;
    private String name;
    private String email;
    private String type;
    private int is_available_for_meeting;
    private String phone;
    private String info;
    private String company_name;
    private String job_title;

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public void setName(String name) { this.name = name; }

    public String getEmail() { return email; }

    public void setEmail(String email) { this.email = email; }

    public void setType(String type) { this.type = type; }

    public void setIsAvailableForMeeting(int isAvailableForMeeting) { this.is_available_for_meeting = isAvailableForMeeting; }
}
