package net.lanranor.contentmanager.callback.post.jsonresponse;

/** An uploaded profile photo. */
public class UploadImage {
    /**
     * Filled from the JSON key thumbnail; null when the answer lacks it.
     */
    public String thumbnail;
}
