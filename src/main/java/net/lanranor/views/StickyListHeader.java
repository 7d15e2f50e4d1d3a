/*
 * A horizontal row with the section colour and one text view, which callers fill through mText.
 */
package net.lanranor.views;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.lanranor.AppgradeApplication;

/** A section header of a sticky list (a day, a letter). */
public class StickyListHeader extends LinearLayout {
    public final TextView mText;

    public StickyListHeader(Context context) {
        super(context);
        setBackgroundColor(AppgradeApplication.listSectionColor);
        // This is 8 dp in pixels, truncated. For example, density 1.5 gives 12, so the sides get
        // 24 px and the top and bottom 12 px.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(2 * padding, padding, 2 * padding, padding);
        mText = new TextView(context);
        addView(mText);
    }
}
