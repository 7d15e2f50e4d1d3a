/*
 * Sets the main colour as a colour filter once, in the constructor; the view keeps that filter for
 * images set on it later.
 */
package net.lanranor.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import net.lanranor.AppgradeApplication;

/** An icon tinted with the event's main colour. */
public class ColoredImageView extends AppCompatImageView {
    public ColoredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorFilter(AppgradeApplication.mainColor);
    }
}
