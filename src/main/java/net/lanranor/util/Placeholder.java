package net.lanranor.util;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import net.lanranor.AppgradeApplication;

/** What a person's photo shows while it loads, and when there is none. */
public class Placeholder {
    public static Drawable loadingPersonImage() {
        // A new drawable on each call, so callers never share one instance; an empty photo uses
        // the disabled colour instead.
        return new ColorDrawable(AppgradeApplication.listSectionColor);
    }

    public static Drawable emptyPersonImage() {
        return new ColorDrawable(AppgradeApplication.disabledColor);
    }
}
