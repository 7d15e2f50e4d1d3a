package net.lanranor.contentmanager.callback.post.jsonbody;

/** A message to the organisers. */
public class CreateFeedback {
    /**
     * Field names, snake case included, are the JSON keys sent.
     */
    public String user;
    public String user_name;
    public String user_email;
    public String name;
    public String info;
}
