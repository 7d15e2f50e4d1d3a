/*
 * Connects FeedbackFragment's six view fields to views in its layout, and clears them again. bind
 * looks up each id in the source as a required view and casts it to the field's type. The quoted
 * field name appears in the exception if a view is missing or has the wrong type. Two ids come
 * from the net.lanranor.movimat R class rather than net.lanranor.R.
 */
package net.lanranor.appgrade.feedback;

import android.view.View;

import butterknife.ButterKnife;

import net.lanranor.R;

public class FeedbackFragment$$ViewBinder<T extends FeedbackFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.userNameEditText, "field 'mUserNameEditText'");
    target.mUserNameEditText = finder.castView(view, R.id.userNameEditText, "field 'mUserNameEditText'");
    view = finder.findRequiredView(source, R.id.userEmailEditText, "field 'mUserEmailEditText'");
    target.mUserEmailEditText = finder.castView(view, R.id.userEmailEditText, "field 'mUserEmailEditText'");
    // The subject field's id is bound to mNameEditText.
    view = finder.findRequiredView(source, R.id.subjectEditText, "field 'mNameEditText'");
    target.mNameEditText = finder.castView(view, R.id.subjectEditText, "field 'mNameEditText'");
    view = finder.findRequiredView(source, net.lanranor.movimat.R.id.infoEditText, "field 'mInfoEditText'");
    target.mInfoEditText = finder.castView(view, net.lanranor.movimat.R.id.infoEditText, "field 'mInfoEditText'");
    view = finder.findRequiredView(source, R.id.layoutSendButton, "field 'mButtonSend'");
    target.mButtonSend = finder.castView(view, R.id.layoutSendButton, "field 'mButtonSend'");
    view = finder.findRequiredView(source, net.lanranor.movimat.R.id.text_send_button, "field 'mTextViewButton'");
    target.mTextViewButton = finder.castView(view, net.lanranor.movimat.R.id.text_send_button, "field 'mTextViewButton'");
  }

  @Override public void unbind(T target) {
    // Every field is set back to null.
    target.mUserNameEditText = null;
    target.mUserEmailEditText = null;
    target.mNameEditText = null;
    target.mInfoEditText = null;
    target.mButtonSend = null;
    target.mTextViewButton = null;
  }
}
