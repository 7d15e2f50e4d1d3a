package net.lanranor.contentmanager.callback.post.jsonbody;

/** A person added to the user's team. */
public class NewPerson {
    /**
     * Field names are JSON keys; ints never set go as 0.
     */
    public int id;
    public int team;
    public String email;
    public String type;
}
