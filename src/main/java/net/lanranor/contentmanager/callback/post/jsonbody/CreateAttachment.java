package net.lanranor.contentmanager.callback.post.jsonbody;

import java.util.ArrayList;

/** The images of an attachment. */
public class CreateAttachment {
    /**
     * Field names are the JSON keys; both lists are sent as they are.
     */
    public ArrayList<String> image;
    public ArrayList<String> thumbnail;
}
