/*
 * One static helper builds and shows a two-button alert. Its texts go through ResourceManager, so
 * an event's config can replace them.
 */
package net.lanranor.util;

import androidx.appcompat.app.AlertDialog;

import net.lanranor.R;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.navigationmanager.NavigationManager;

/** Dialogs several screens share. */
public class DialogUtils {
    /** Tells the user this needs a login, and offers the login screen. */
    public static void showLoginDialog(final BaseActivity activity) {
        // The positive button opens the login mode through NavigationManager from the same
        // activity. The negative button has no listener and only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(ResourceManager.getString(R.string.login_title))
                .setMessage(ResourceManager.getString(R.string.login_required))
                .setPositiveButton(ResourceManager.getString(R.string.login_title),
                        (dialog, which) -> NavigationManager.INSTANCE.open(activity, "login", "login"))
                .setNegativeButton(ResourceManager.getString(R.string.cancel), null)
                .show();
    }
}
