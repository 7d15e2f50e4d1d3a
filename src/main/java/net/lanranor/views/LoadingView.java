package net.lanranor.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/** A list footer that shows more rows are loading. */
public class LoadingView extends FrameLayout {
    public LoadingView(Context context) {
        super(context);
        // The spinner keeps its own size and sits centred in the footer.
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
