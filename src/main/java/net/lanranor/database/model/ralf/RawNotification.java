package net.lanranor.database.model.ralf;

/** A notification (news) of the event. */
public class RawNotification extends RawEntity {
    public String mode;
    public String link;
    public long pub_date;
}
