package net.lanranor.contentmanager.callback.post.jsonresponse;

import java.util.List;

/** An uploaded image and its thumbnail. */
public class NewUploadImage {
    /**
     * Field names match the server's JSON keys; a list the answer lacks stays null.
     */
    public List<String> image;
    public List<String> thumbnail;
}
