/*
 * Passes calls straight through to the platform toast. Its constants equal the platform's, so
 * either set can be passed as the duration.
 */
package net.lanranor.views;

import android.content.Context;

/** The app's toast (the platform's). */
public class Toast {
    public static final int LENGTH_SHORT = android.widget.Toast.LENGTH_SHORT;
    public static final int LENGTH_LONG = android.widget.Toast.LENGTH_LONG;

    public static android.widget.Toast makeText(Context context, CharSequence text, int duration) {
        return android.widget.Toast.makeText(context, text, duration);
    }
}
