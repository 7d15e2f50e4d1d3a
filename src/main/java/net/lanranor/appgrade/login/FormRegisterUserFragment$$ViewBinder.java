/*
 * Connects the sign-up form's views to FormRegisterUserFragment's fields. bind finds each view by
 * id in the source and casts it to the field's type. It also wires the register button and the
 * terms link to their handler methods. unbind sets the ten fields back to null. The fields can be
 * used only between the two calls.
 */
package net.lanranor.appgrade.login;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;
import net.lanranor.views.BorderlessButton;
import net.lanranor.views.ColoredTextView;

public class FormRegisterUserFragment$$ViewBinder<T extends FormRegisterUserFragment> implements ButterKnife.ViewBinder<T> {

    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // Each lookup fails with an error naming the field when the id is missing or the view has
        // another type, so bind stops at the first such view.
        target.mRegisterName = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.register_name, "field 'mRegisterName'"), R.id.register_name, "field 'mRegisterName'");
        target.mRegisterNameTitle = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.register_name_title, "field 'mRegisterNameTitle'"), R.id.register_name_title, "field 'mRegisterNameTitle'");
        target.mRegisterEmail = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.register_email, "field 'mRegisterEmail'"), R.id.register_email, "field 'mRegisterEmail'");
        target.mRegisterEmailTitle = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.register_email_title, "field 'mRegisterEmailTitle'"), R.id.register_email_title, "field 'mRegisterEmailTitle'");
        target.mRegisterPassword = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.register_password, "field 'mRegisterPassword'"), R.id.register_password, "field 'mRegisterPassword'");
        target.mRegisterPasswordTitle = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.register_password_title, "field 'mRegisterPasswordTitle'"), R.id.register_password_title, "field 'mRegisterPasswordTitle'");
        // The view is kept in a local so that the same view gets both the field and the click
        // handler. The quoted text names both in any error.
        View view = (View) finder.findRequiredView(source, R.id.register_button, "field 'mRegisterButton' and method 'registerUserOnClickListener'");
        target.mRegisterButton = (BorderlessButton) finder.castView(view, R.id.register_button, "field 'mRegisterButton'");
        // DebouncingOnClickListener ignores a click that comes before the previous click's reset
        // has run, so quick repeats reach registerUserOnClickListener only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.registerUserOnClickListener();
            }
        });
        // The same local is reused for the terms link, whose click calls openTermsOfUseSite
        // through the same debouncing listener.
        view = (View) finder.findRequiredView(source, R.id.register_login_terms_site, "field 'mRegisterLoginTermsSite' and method 'openTermsOfUseSite'");
        target.mRegisterLoginTermsSite = (ColoredTextView) finder.castView(view, R.id.register_login_terms_site, "field 'mRegisterLoginTermsSite'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.openTermsOfUseSite();
            }
        });
        target.mRegisterLoginTermsDescription = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.register_login_terms_description, "field 'mRegisterLoginTermsDescription'"), R.id.register_login_terms_description, "field 'mRegisterLoginTermsDescription'");
        target.mTermsOfUseCheckbox = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.termsOfUserCheckbox, "field 'mTermsOfUseCheckbox'"), R.id.termsOfUserCheckbox, "field 'mTermsOfUseCheckbox'");
    }

    /**
     * Only the fields are cleared; the fragment must not use them after this call.
     */
    public void unbind(T target) {
        target.mRegisterName = null;
        target.mRegisterNameTitle = null;
        target.mRegisterEmail = null;
        target.mRegisterEmailTitle = null;
        target.mRegisterPassword = null;
        target.mRegisterPasswordTitle = null;
        target.mRegisterButton = null;
        target.mRegisterLoginTermsSite = null;
        target.mRegisterLoginTermsDescription = null;
        target.mTermsOfUseCheckbox = null;
    }
}
