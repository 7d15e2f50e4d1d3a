/*
 * Clips the image to an oval that fills the view's bounds, which is a circle when the view is
 * square.
 */
package net.lanranor.views;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

/** A person's photo cut to a circle. */
public class PersonCircleImageView extends AppCompatImageView {
    public PersonCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline is computed from the current size, so it follows resizes;
                // setClipToOutline makes drawing keep to it.
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        setClipToOutline(true);
    }
}
