package net.lanranor.contentmanager.callback.post.jsonbody;

/** A report of content (mode, link) to the organisers. */
public class CreateReport {
    /**
     * link may be null; from_person is 0 when never set.
     */
    public String info;
    public String mode;
    public Long link;
    public String user;
    public long from_person;
}
