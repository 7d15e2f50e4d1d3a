/*
 * Builds the credential view from the event that uses the unified login. The stored personal data
 * gives the name and the user record gives the participant number, both looked up by that one
 * event slug.
 */
package net.lanranor.util;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.Person;
import net.lanranor.model.User;

/** The logged-in user's credential: name and participant number, to show at the entrance. */
public class CredentialFragment extends ContentFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both lookups below take this slug, so the name and the number come from the same event.
        String eventSlug = AppgradeApplication.getEventSlugWithUnifiedLogin();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_credential, container, false);
        ((TextView) view.findViewById(R.id.credential_name)).setText(Person.retrieveMyData(eventSlug).getName());
        ((TextView) view.findViewById(R.id.credential_id)).setText(String.valueOf(User.getParticipantId(eventSlug)));
        return view;
    }
}
