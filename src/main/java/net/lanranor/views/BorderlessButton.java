/*
 * A text view that works as a button, with its text colour following its enabled state.
 */
package net.lanranor.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import net.lanranor.AppgradeApplication;

/** A flat text button in the event's main colour; greyed while disabled. */
public class BorderlessButton extends AppCompatTextView {
    public BorderlessButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // The constructor calls setEnabled(true) so the override below applies the main colour
        // from the start.
        setEnabled(true);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The colours are read from the application on every call.
        setTextColor(enabled ? AppgradeApplication.mainColor : AppgradeApplication.disabledColor);
    }
}
