/*
 * Reuses the about form as a sign-up step. The name, e-mail and password from the first step come
 * in the arguments, and the form starts empty. Saving passes everything on to the interest step
 * when the event has login option categories. Otherwise it creates the account directly.
 */
package net.lanranor.appgrade.login;

import android.os.Bundle;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.callback.put.jsonbody.PersonBody;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.User;

/** Sign-up, second step: the "about" fields; then the interests, or the account's creation. */
public class FormRegisterAboutFragment extends FormRegisterFragment {

    public static FormRegisterAboutFragment newInstance(String name, String email, String password) {
        FormRegisterAboutFragment fragment = new FormRegisterAboutFragment();
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putString("email", email);
        args.putString("password", password);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Left empty so that the fields are not prefilled from a stored profile.
     */
    @Override
    protected void fill() {
    }

    @Override
    protected void save() {
        Bundle args = getArguments();
        // newInstance sets no event_slug, so this is the current event's slug, set by the parent's
        // onCreate.
        if (AppgradeDatabase.getInstance().hasLoginOptionCategories(mEventSlug)) {
            getBaseActivity().switchContent(FormInterestFragment.Companion.newInstance(args.getString("name"), args.getString("email"),
                    args.getString("password"), mPhone.getText().toString(), mInfo.getText().toString(), mJobTitle.getText().toString(),
                    mCompany.getText().toString(), ""));
            return;
        }
        // Without categories, the person is built here with the same fixed values the interest
        // step uses, and sent from this step.
        PersonBody person = aboutBody();
        person.setName(args.getString("name"));
        person.setEmail(args.getString("email"));
        person.setIsAvailableForMeeting(1);
        person.setType("participant");
        mUser = new User(AppgradeApplication.getUserSession().getUuid());
        mUser.setName(args.getString("email"));
        mUser.setPassword(args.getString("password"));
        mUser.setPerson(person);
        doRequest();
    }
}
