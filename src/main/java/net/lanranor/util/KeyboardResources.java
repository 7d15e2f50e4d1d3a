/*
 * Two static helpers that get the input method service from the given activity; both do nothing
 * when the activity is null.
 */
package net.lanranor.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Shows or hides the soft keyboard of an activity's focused view. */
public class KeyboardResources {
    private static InputMethodManager manager(Activity activity) {
        return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) return;
        View view = activity.getCurrentFocus();
        // Hiding needs a window token, so nothing is hidden when no view has focus.
        if (view != null) manager(activity).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Activity activity) {
        if (activity == null) return;
        // toggleSoftInput switches the keyboard's state, so calling this while the keyboard is
        // shown hides it.
        manager(activity).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
}
