package net.lanranor.contentmanager.callback.post.jsonbody;

/** An answer to a meeting request (parent): status 1 accepts, 2 declines. */
public class MeetingResponse {
    /**
     * Status 1 is what the agenda query counts as accepted.
     */
    public long parent;
    public int status;
    public long from_person;
    public long person;
}
