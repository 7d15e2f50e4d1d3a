package net.lanranor.contentmanager.callback.post.jsonbody;

/** A block the user asks the server to keep. */
public class CreateBlacklist {
    /**
     * Field names are the JSON keys the server reads.
     */
    public String mode;
    public String link;
}
