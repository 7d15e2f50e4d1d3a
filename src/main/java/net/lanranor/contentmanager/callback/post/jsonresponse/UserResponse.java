package net.lanranor.contentmanager.callback.post.jsonresponse;

import net.lanranor.database.model.ralf.RawPerson;

/** The server's answer to a login: the user, its pass hash and person, or an error code. */
public class UserResponse {
    /**
     * Field names match the JSON keys; the ones the answer lacks stay null.
     */
    public String id;
    public String pass_hash;
    public RawPerson person;
    public String errorCode;
}
