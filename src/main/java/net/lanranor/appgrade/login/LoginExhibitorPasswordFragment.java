/*
 * Reuses the login form for the exhibitor's password. The credential from the previous step is
 * shown in the locked e-mail field, and the recovery link is hidden. As a result, login sends the
 * credential as the user name.
 */
package net.lanranor.appgrade.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.lanranor.R;

/** Exhibitor login, second step: the password for the credential of the first step. */
public class LoginExhibitorPasswordFragment extends FormLoginFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Set after super.onCreateView has bound mEmail. The arguments must carry the credential.
        mEmail.setText(getArguments().getString(LoginExhibitorCredentialFragment.PARAM_CREDENTIAL_ID));
        mEmail.setEnabled(false);
        ((TextView) view.findViewById(R.id.login_email_title)).setText(R.string.login_form_credential_id);
        view.findViewById(R.id.login_forgot).setVisibility(View.GONE);
        return view;
    }
}
