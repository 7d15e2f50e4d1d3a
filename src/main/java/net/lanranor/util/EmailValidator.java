package net.lanranor.util;

import android.util.Patterns;

/** Checks an e-mail address's form. */
public class EmailValidator {
    public static boolean isInvalid(CharSequence email) {
        // Null counts as invalid, and the whole text must match, not just a part.
        return email == null || !Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
