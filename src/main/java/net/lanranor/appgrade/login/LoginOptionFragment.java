/*
 * Shows two choices and replaces itself, depending on the button pressed: FormAuthFragment for
 * visitors, or the first step of the exhibitor login. It holds no state.
 */
package net.lanranor.appgrade.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.lanranor.R;
import net.lanranor.framework.app.ContentFragment;

/** The choice of login when exhibitors have their own: as a visitor, or as an exhibitor. */
public class LoginOptionFragment extends ContentFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_option, container, false);
        // Each tap builds a new fragment, so nothing from an earlier visit is reused.
        view.findViewById(R.id.login_option_visitor).setOnClickListener(v -> getBaseActivity().switchContent(new FormAuthFragment()));
        view.findViewById(R.id.login_option_exhibitor).setOnClickListener(v -> getBaseActivity().switchContent(new LoginExhibitorCredentialFragment()));
        return view;
    }
}
