/*
 * Holds one message, meeting request or agenda item as the server sends it, with its parent,
 * timing, status and both people.
 */
package net.lanranor.database.model.ralf;

/** A message, meeting request or answer, or agenda item; times in seconds. */
public class RawMail extends RawEntity {
    public String ext_id;
    public long parent;
    public long startdate;
    public long enddate;
    public int status;
    public long from_person;
    public long person;
    public long createddate;
    public int mandatory;
    public long updated_time;

    /**
     * The setters write the snake_case fields the server uses: setCreateTime writes createddate
     * and setFrom writes from_person.
     */
    public void setExtId(String extId) { this.ext_id = extId; }

    public void setParent(long parent) { this.parent = parent; }

    /**
     * Writes the type field inherited from RawEntity.
     */
    public void setType(String type) { this.type = type; }

    public void setCreateTime(long createTime) { this.createddate = createTime; }

    public int getStatus() { return status; }

    public void setStatus(int status) { this.status = status; }

    public void setFrom(long fromPerson) { this.from_person = fromPerson; }

    public void setPerson(long person) { this.person = person; }

    /**
     * Both getters return the stored values as they are, in seconds.
     */
    public long getStartTime() { return startdate; }

    public long getEndTime() { return enddate; }
}
