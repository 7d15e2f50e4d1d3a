/*
 * Edits the four about fields of the user's profile for one event. onCreateView binds the fields
 * and the button, then fill loads the stored values. save builds a person body from the fields and
 * adds the id, name and e-mail of the stored profile. It then sends the body as the logged-in
 * user. Subclasses change how the form starts and ends by overriding fill and save, and they reuse
 * aboutBody for the four fields.
 */
package net.lanranor.appgrade.login;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.callback.put.jsonbody.PersonBody;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;

/**
 * The "about" form (phone, info, company, job title). Here it edits the logged-in user's profile
 * of the event (argument event_slug); FormRegisterAboutFragment uses it as a sign-up step.
 */
public class FormRegisterFragment extends FormCallbackFragment {
    /**
     * These are protected so that the sign-up subclass can read them when it passes the fields on.
     */
    protected EditText mPhone, mInfo, mCompany, mJobTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEventSlug = getArguments() != null && getArguments().containsKey("event_slug")
                ? getArguments().getString("event_slug") : AppgradeApplication.getCurrentEventSlug();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_form_register_about, container, false);
        mPhone = view.findViewById(R.id.about_phone);
        mInfo = view.findViewById(R.id.about_info);
        mCompany = view.findViewById(R.id.about_company);
        mJobTitle = view.findViewById(R.id.about_job_title);
        view.findViewById(R.id.about_button).setOnClickListener(v -> {
            KeyboardResources.hideKeyboard(getActivity());
            save();
        });
        // Called only after the fields are bound, since fill writes into them.
        fill();
        return view;
    }

    /** Starts from what the profile holds now. */
    protected void fill() {
        // try-with-resources closes the cursor on every path. When there is no row for the
        // participant, the fields stay blank.
        try (Cursor me = AppgradeDatabase.getInstance().retrievePersonById(User.getParticipantId(mEventSlug), mEventSlug)) {
            if (!me.moveToFirst()) return;
            mPhone.setText(me.getString(me.getColumnIndexOrThrow("phone")));
            mInfo.setText(me.getString(me.getColumnIndexOrThrow("info")));
            mCompany.setText(me.getString(me.getColumnIndexOrThrow("company_name")));
            mJobTitle.setText(me.getString(me.getColumnIndexOrThrow("job_title")));
        }
    }

    /**
     * Text is taken as typed, without trimming, so a cleared field is sent empty.
     */
    protected PersonBody aboutBody() {
        PersonBody person = new PersonBody();
        person.setPhone(mPhone.getText().toString());
        person.setInfo(mInfo.getText().toString());
        person.setCompanyName(mCompany.getText().toString());
        person.setJobTitle(mJobTitle.getText().toString());
        return person;
    }

    /** Sends the edited profile (FormCallbackFragment edits when the user has an id). */
    protected void save() {
        PersonBody person = aboutBody();
        // Name and e-mail are not on this form, so they are copied from the stored profile and
        // sent unchanged.
        Person me = Person.retrieveMyData(mEventSlug);
        person.setId(me.getId());
        person.setName(me.getName());
        person.setEmail(me.getMail());
        mUser = new User(AppgradeApplication.getUserSession().getUuid());
        mUser.setId(User.getUserId(mEventSlug));
        mUser.setPerson(person);
        // With no user id for the event, save stops quietly and nothing is sent; TextUtils.isEmpty
        // also treats null as empty.
        if (TextUtils.isEmpty(mUser.getId())) return;
        doRequest();
    }
}
