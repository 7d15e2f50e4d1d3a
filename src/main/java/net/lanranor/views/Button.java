/*
 * Sets the fill and text colours once, at construction, from the application's values. Later
 * changes to those values do not reach buttons that already exist.
 */
package net.lanranor.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import net.lanranor.AppgradeApplication;

/** A button in the event's main colour. */
public class Button extends AppCompatButton {
    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(AppgradeApplication.mainColor);
        setTextColor(AppgradeApplication.mainTextColor);
    }
}
