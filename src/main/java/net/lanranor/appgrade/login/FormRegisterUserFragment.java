/*
 * Collects name, email and password for a new account, marks required field titles with an
 * asterisk, and decides where registration goes next. In app-container mode the register button
 * leads straight to connect(); otherwise it goes through save(), which checks the email format,
 * the required fields and the terms checkbox before calling connect(). connect() then opens an
 * "about" form or an interests form with the entered values, or builds the user through
 * createPerson(), which repeats the same checks before doRequest(). The event slug chosen in
 * onCreate selects every string and config value the fragment reads, and mRequiredField must be
 * filled before any title is set.
 */
package net.lanranor.appgrade.login;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.ContentManager;
import net.lanranor.contentmanager.callback.put.jsonbody.PersonBody;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.User;
import net.lanranor.util.Chrome;
import net.lanranor.util.EmailValidator;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BorderlessButton;
import net.lanranor.views.ColoredTextView;

public class FormRegisterUserFragment extends FormCallbackFragment {
    /**
     * Names of required fields. setTitleText adds an asterisk to their titles, and
     * isRequiredDataFilled checks that each one with a matching input is not empty.
     */
    protected List<String> mRequiredField = new ArrayList<>();
    private String mUserId;
    /**
     * True when a user id already exists for the event; a null or empty id counts as not editing.
     */
    protected boolean mIsEditing;
    @Bind(R.id.register_name)
    protected EditText mRegisterName;
    @Bind(R.id.register_name_title)
    protected TextView mRegisterNameTitle;
    @Bind(R.id.register_email)
    protected EditText mRegisterEmail;
    @Bind(R.id.register_email_title)
    protected TextView mRegisterEmailTitle;
    @Bind(R.id.register_password)
    protected EditText mRegisterPassword;
    @Bind(R.id.register_password_title)
    protected TextView mRegisterPasswordTitle;
    @Bind(R.id.register_button)
    protected BorderlessButton mRegisterButton;
    @Bind(R.id.register_login_terms_site)
    protected ColoredTextView mRegisterLoginTermsSite;
    @Bind(R.id.register_login_terms_description)
    protected TextView mRegisterLoginTermsDescription;
    @Bind(R.id.termsOfUserCheckbox)
    protected CheckBox mTermsOfUseCheckbox;
    /**
     * Argument key for the event slug; when it is absent, the current event's slug is used.
     */
    protected static final String EVENT_SLUG = "event_slug";

    @OnClick(R.id.register_button)
    public void registerUserOnClickListener() {
        KeyboardResources.hideKeyboard(getActivity());
        // Container mode skips save() here, but createPerson(), reached through connect(), runs
        // the same email, required field and terms checks.
        if (AppgradeApplication.isAppContainer()) {
            connect();
        } else {
            save();
        }
    }

    @OnClick(R.id.register_login_terms_site)
    public void openTermsOfUseSite() {
        Chrome.Companion.open(ResourceManager.getString(R.string.login_terms_site, mEventSlug));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The slug is settled first because the user id lookup, the category update and every
        // string lookup in this fragment depend on it.
        if (getArguments() != null && getArguments().containsKey(EVENT_SLUG)) {
            mEventSlug = getArguments().getString(EVENT_SLUG);
        } else mEventSlug = AppgradeApplication.getCurrentEventSlug();

        mUserId = User.getUserId(mEventSlug);
        mIsEditing = !TextUtils.isEmpty(mUserId);
        // Asks the content manager to update the "category" entity for this event; connect() later
        // asks the database whether login option categories exist for it.
        new ContentManager(mEventSlug).updateEntity("category");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_form_register_user, container, false);
        ButterKnife.bind(this, view);

        setActionBarTitle();

        // Container mode finishes registration from this screen, so the button reads as create;
        // otherwise it reads as next, since further forms may follow.
        if (AppgradeApplication.isAppContainer()) {
            mRegisterButton.setText(ResourceManager.getString(R.string.login_form_create_button, mEventSlug));
        } else {
            mRegisterButton.setText(ResourceManager.getString(R.string.register_button_next, mEventSlug));
        }

        mRegisterLoginTermsDescription.setText(ResourceManager.getString(R.string.login_terms_description, mEventSlug));
        mRegisterLoginTermsSite.setText(ResourceManager.getString(R.string.login_terms_button, mEventSlug));
        // Must run before setupFields and the password title, because setTitleText reads
        // mRequiredField to decide on the asterisk. Each call appends again, so a recreated view
        // leaves duplicates, which contains() and the fill check treat the same as one entry.
        getRequiredFields();
        setupFields();

        mRegisterPassword.setHint(ResourceManager.getString(R.string.register_password_hint, mEventSlug));
        mRegisterPassword.setTypeface(Typeface.DEFAULT);
        setTitleText(mRegisterPasswordTitle, "password", R.string.register_password_title);

        return view;
    }

    protected void setActionBarTitle() {
        getBaseActivity().configureActionBar("");
    }

    private void setupFields() {
        mRegisterName.setHint(ResourceManager.getString(R.string.register_name_hint, mEventSlug));
        setTitleText(this.mRegisterNameTitle, "name", R.string.register_name_title);
        mRegisterEmail.setHint(ResourceManager.getString(R.string.register_email_hint, mEventSlug));
        setTitleText(this.mRegisterEmailTitle, "email", R.string.register_email_title);
    }

    protected void getRequiredFields() {
        mRequiredField.add("name");
        mRequiredField.add("email");
        mRequiredField.add("password");
    }

    protected void setTitleText(TextView field, String fieldId, int titleId) {
        String title = ResourceManager.getString(titleId, mEventSlug);

        // Example: the title "Email" for the required id "email" becomes "Email*", while an id not
        // in the list keeps its plain title.
        if (mRequiredField.contains(fieldId)) {
            title = String.format("%s*", title);
        }

        field.setText(title);
    }

    private void save() {
        // The checks run in this order and stop at the first failure, so an invalid email is
        // reported before empty fields, and empty fields before an unchecked terms box.
        if (EmailValidator.isInvalid(mRegisterEmail.getText().toString())) {
            showIncorrectMail();
        } else if (!isRequiredDataFilled()) {
            showWarningDialog();
        } else if (!mTermsOfUseCheckbox.isChecked()) {
            showTermsOfUseAlert();
        } else {
            connect();
        }
    }

    protected void showTermsOfUseAlert() {
        AlertDialog.Builder termsOfUseAlert = new AlertDialog.Builder(getContext());
        termsOfUseAlert.setTitle(ResourceManager.getString(R.string.login_terms_title, mEventSlug));
        termsOfUseAlert.setMessage(ResourceManager.getString(R.string.login_terms_not_agreed, mEventSlug));
        // The back button only closes the dialog, so the user stays on the form with their input
        // kept.
        termsOfUseAlert.setNegativeButton(ResourceManager.getString(R.string.back), (dialog, which) -> dialog.dismiss());
        termsOfUseAlert.show();
    }

    protected void createPerson() {
        // The new user is keyed by the current session's uuid, and the email also serves as the
        // user name set below.
        String userId = AppgradeApplication.getUserSession().getUuid();
        mUser = new User(userId);
        PersonBody person = new PersonBody();
        person.setName(mRegisterName.getText().toString());
        person.setEmail(mRegisterEmail.getText().toString());
        // Every person created here has the type participant and is marked available for meetings
        // with the value 1.
        person.setIsAvailableForMeeting(1);
        person.setType("participant");
        mUser.setPerson(person);
        mUser.setName(mRegisterEmail.getText().toString());
        mUser.setPassword(mRegisterPassword.getText().toString());

        // These are the same checks as in save(), repeated because container mode reaches this
        // method without passing through save().
        if (EmailValidator.isInvalid(person.getEmail())) {
            showIncorrectMail();
        } else if (!isRequiredDataFilled()) {
            showWarningDialog();
        } else if (!mTermsOfUseCheckbox.isChecked()) {
            showTermsOfUseAlert();
        } else {
            doRequest();
        }
    }

    protected void connect() {
        final List<String> hiddenFields = ResourceManager.getConfigList("login_register_hidden_fields", mEventSlug);

        if (AppgradeApplication.isAppContainer()) {
            createPerson();
        } else {
            // The extra details form is skipped only when all four of phone, info, company_name
            // and job_title are configured as hidden. If any one is shown, the about form opens
            // with name, email and password.
            if (hiddenFields.contains("phone") && hiddenFields.contains("info") && hiddenFields.contains("company_name") && hiddenFields.contains("job_title")) {
                // When login option categories exist, the user picks interests next, with empty
                // strings for the five skipped detail fields; without them, the user is created
                // right away.
                if (AppgradeDatabase.getInstance().hasLoginOptionCategories(mEventSlug)) {
                    FormInterestFragment interestFragment = FormInterestFragment.Companion.newInstance(mRegisterName.getText().toString(), mRegisterEmail.getText().toString(), mRegisterPassword.getText().toString(), "", "", "", "", "");
                    getBaseActivity().switchContent(interestFragment);
                } else {
                    createPerson();
                }
            } else {
                FormRegisterAboutFragment aboutFragment = FormRegisterAboutFragment.newInstance(mRegisterName.getText().toString(), mRegisterEmail.getText().toString(), mRegisterPassword.getText().toString());
                getBaseActivity().switchContent(aboutFragment);
            }
        }
    }

    private boolean isRequiredDataFilled() {
        for (String field : mRequiredField) {
            EditText fieldEditText = getEditTextFieldByName(field);
            // Names with no matching input map to null and are skipped, so they never make the
            // check fail.
            if (fieldEditText != null && TextUtils.isEmpty(fieldEditText.getText())) {
                return false;
            }
        }
        return true;
    }

    private EditText getEditTextFieldByName(String name) {
        switch (name) {
            case "name":
                return mRegisterName;
            case "email":
                return mRegisterEmail;
            case "password":
                return mRegisterPassword;
            // Only the three fields bound here have inputs; any other name maps to null.
            default:
                return null;
        }
    }

    private void showWarningDialog() {
        openDialog(null, ResourceManager.getString(R.string.login_error_form_empty, mEventSlug));
    }

    private void showIncorrectMail() {
        openDialog(null, ResourceManager.getString(R.string.login_error_incorrect_mail, mEventSlug));
    }

    private void openDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A null title leaves the dialog without a title.
        builder.setTitle(title);
        builder.setMessage(message);
        // The neutral button has no listener, so pressing it only dismisses the dialog.
        builder.setNeutralButton(android.R.string.yes, null);
        builder.show();
    }
}
