package net.lanranor.contentmanager.callback.post.jsonbody;

/** Asks for a new password to be sent to an e-mail. */
public class PasswordRecovery {
    /**
     * The field name is the JSON key the server reads.
     */
    public String email;
}
