package net.lanranor.util;

import android.content.Context;

/** dp to pixels on this screen. */
public class DpiToPixelConverter {
    public static int convert(Context context, int dp) {
        // Rounded, not truncated: at density 1.5, 3 dp is 4.5 and becomes 5 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
