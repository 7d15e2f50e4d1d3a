/*
 * Connects an EntryPostFragment to its layout. bind looks up four views by id, casts them to their
 * declared types and stores them in the fragment's fields, then wires the image and send buttons
 * to the fragment's two click handlers. unbind clears the same four fields, so bind must run once
 * the fragment's view exists and unbind once it is gone.
 */
package net.lanranor.appgrade.entry;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import net.lanranor.R;
import net.lanranor.views.BorderlessButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class EntryPostFragment$$ViewBinder<T extends EntryPostFragment> implements ButterKnife.ViewBinder<T> {

    /**
     * ButterKnife's findRequiredView throws when the id is not under source, naming the field or
     * method in its message, so a layout lacking any of these ids fails here rather than later in
     * the fragment.
     */
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.mSendButton = (Button) finder.castView((View) finder.findRequiredView(source, R.id.timeline_post_send_button, "field 'mSendButton'"), R.id.timeline_post_send_button, "field 'mSendButton'");
        target.mImageButton = (BorderlessButton) finder.castView((View) finder.findRequiredView(source, R.id.timeline_post_image_button, "field 'mImageButton'"), R.id.timeline_post_image_button, "field 'mImageButton'");
        target.mImageView = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.timeline_post_image_view, "field 'mImageView'"), R.id.timeline_post_image_view, "field 'mImageView'");
        target.mContentTextView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.timeline_post_content_text_view, "field 'mContentTextView'"), R.id.timeline_post_content_text_view, "field 'mContentTextView'");
        ((View) finder.findRequiredView(source, R.id.timeline_post_image_button, "method 'imageOnClickListener'")).setOnClickListener(new DebouncingOnClickListener() {
            // The debouncing listener lets only one of several taps in quick succession through,
            // so a rapid double tap on the image button calls imageOnClickListener once.
            public void doClick(View view) {
                target.imageOnClickListener();
            }
        });
        ((View) finder.findRequiredView(source, R.id.timeline_post_send_button, "method 'sendOnClickListener'")).setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                target.sendOnClickListener();
            }
        });
    }

    /**
     * Only the view fields are cleared; the click listeners set in bind stay on the views
     * themselves.
     */
    public void unbind(T target) {
        target.mSendButton = null;
        target.mImageButton = null;
        target.mImageView = null;
        target.mContentTextView = null;
    }
}
