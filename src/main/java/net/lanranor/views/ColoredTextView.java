/*
 * Sets the text colour after the super constructor has applied the XML attributes, so it overrides
 * any textColor given in the layout.
 */
package net.lanranor.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import net.lanranor.AppgradeApplication;

/** A text in the event's main colour. */
public class ColoredTextView extends AppCompatTextView {
    public ColoredTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(AppgradeApplication.mainColor);
    }
}
