/*
 * Uses SRC_IN, so the drawable keeps its shape and alpha while every drawn pixel takes the given
 * colour.
 */
package net.lanranor.util;

import android.graphics.PorterDuff;
import android.widget.ImageView;

/** Tints an icon. */
public class BitmapUtils {
    public static void applyColor(ImageView imageView, int color) {
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
