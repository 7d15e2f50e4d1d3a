/*
 * Binds the views of the credential layout to the fields of LoginExhibitorCredentialFragment and
 * routes clicks on the continue button to configLoginButtonListener. bind() performs each lookup
 * in turn against the given source, and it must run before the fragment touches any of these
 * fields. unbind() clears the view fields again.
 */
package net.lanranor.appgrade.login;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.movimat.R;
import net.lanranor.views.BorderlessButton;

public class LoginExhibitorCredentialFragment$$ViewBinder<T extends LoginExhibitorCredentialFragment> implements ButterKnife.ViewBinder<T> {

    /**
     * Forwards a click to the fragment. As a DebouncingOnClickListener, it drops clicks that
     * arrive right after one it has already handled.
     */
    class ContinueClickListener extends DebouncingOnClickListener {
        final LoginExhibitorCredentialFragment target;

        ContinueClickListener(LoginExhibitorCredentialFragment target) {
            this.target = target;
        }

        public void doClick(View view) {
            this.target.configLoginButtonListener();
        }
    }

    public LoginExhibitorCredentialFragment$$ViewBinder() {}

    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // The overlay id comes from the net.lanranor.movimat resources while the other ids come
        // from net.lanranor.R, matching the fragment's own annotations.
        target.mOverlaid = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.overlaid, "field 'mOverlaid'"), R.id.overlaid, "field 'mOverlaid'");
        // findRequiredView fails if the id is absent from the layout; the description string names
        // the field and the method in that error.
        View view = (View) finder.findRequiredView(source, net.lanranor.R.id.login_exhibitor_continue_button, "field 'mLoginExhibitorContinueButton' and method 'configLoginButtonListener'");
        target.mLoginExhibitorContinueButton = (BorderlessButton) finder.castView(view, net.lanranor.R.id.login_exhibitor_continue_button, "field 'mLoginExhibitorContinueButton'");
        // One lookup serves both the field assignment above and this click handler, so both refer
        // to the same view.
        view.setOnClickListener(new ContinueClickListener(target));
        target.mLoginExhibitorTitle = (TextView) finder.castView((View) finder.findRequiredView(source, net.lanranor.R.id.login_exhibitor_message_title, "field 'mLoginExhibitorTitle'"), net.lanranor.R.id.login_exhibitor_message_title, "field 'mLoginExhibitorTitle'");
        target.mLoginExhibitorDescription = (TextView) finder.castView((View) finder.findRequiredView(source, net.lanranor.R.id.login_exhibitor_message_description, "field 'mLoginExhibitorDescription'"), net.lanranor.R.id.login_exhibitor_message_description, "field 'mLoginExhibitorDescription'");
        target.mLoginExhibitorCredentialHint = (TextView) finder.castView((View) finder.findRequiredView(source, net.lanranor.R.id.login_exhibitor_credential_hint, "field 'mLoginExhibitorCredentialHint'"), net.lanranor.R.id.login_exhibitor_credential_hint, "field 'mLoginExhibitorCredentialHint'");
        target.mLoginExhibitorCredentialTip = (TextView) finder.castView((View) finder.findRequiredView(source, net.lanranor.R.id.login_exhibitor_credential_tip, "field 'mLoginExhibitorCredentialTip'"), net.lanranor.R.id.login_exhibitor_credential_tip, "field 'mLoginExhibitorCredentialTip'");
        ((LoginExhibitorCredentialFragment) target).mExhibitorCredential = (EditText) finder.castView((View) finder.findRequiredView(source, net.lanranor.R.id.login_exhibitor_credential, "field 'mExhibitorCredential'"), net.lanranor.R.id.login_exhibitor_credential, "field 'mExhibitorCredential'");
    }

    /**
     * Clears each view field so the fragment holds no views after its view is gone; the click
     * listener stays set on the button view.
     */
    public void unbind(T target) {
        target.mOverlaid = null;
        target.mLoginExhibitorContinueButton = null;
        target.mLoginExhibitorTitle = null;
        target.mLoginExhibitorDescription = null;
        target.mLoginExhibitorCredentialHint = null;
        target.mLoginExhibitorCredentialTip = null;
        ((LoginExhibitorCredentialFragment) target).mExhibitorCredential = null;
    }
}
