/*
 * The text, image and thumbnail sent as a new timeline post.
 */
package net.lanranor.contentmanager.callback.post.jsonbody;

/** A timeline post. */
public class CreateEntry {
    public String info;
    public String image;
    public String thumbnail;
}
