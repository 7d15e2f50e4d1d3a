/*
 * A lead's id with the attachment images sent as its update.
 */
package net.lanranor.contentmanager.callback.put.jsonbody;

import net.lanranor.contentmanager.callback.post.jsonbody.CreateAttachment;

/** A lead's new attachment. */
public class UpdateImageLead {
    public long id;
    public CreateAttachment attachment;
}
