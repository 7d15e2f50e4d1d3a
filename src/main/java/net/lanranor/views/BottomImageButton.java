package net.lanranor.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/** A bar button (back, forward, reload: its picture and its word) that fades while disabled. */
public class BottomImageButton extends AppCompatButton {
    public BottomImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Alpha 0.3 fades both the picture and the word; enabling restores full opacity.
        setAlpha(enabled ? 1f : 0.3f);
    }
}
