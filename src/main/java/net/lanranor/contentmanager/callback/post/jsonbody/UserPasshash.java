package net.lanranor.contentmanager.callback.post.jsonbody;

/** A login by the pass hash the server gave for another event. */
public class UserPasshash {
    /**
     * pass_hash keeps its snake case because it is the JSON key.
     */
    public String name;
    public String pass_hash;
}
