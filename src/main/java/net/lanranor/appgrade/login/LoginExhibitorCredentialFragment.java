/*
 * Asks an exhibitor for a credential id and, once it has the right length after optional trimming,
 * opens the password step with that id in its arguments. A text watcher enables the continue
 * button whenever the raw input has at least six characters. The click handler instead checks the
 * formatted credential, which must be six or seven characters long. A credential that fails this
 * check leads to a dialog that offers to switch to the regular login form.
 */
package net.lanranor.appgrade.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BorderlessButton;

public class LoginExhibitorCredentialFragment extends FormCallbackFragment {

    @Bind(R.id.login_exhibitor_continue_button)
    BorderlessButton mLoginExhibitorContinueButton;

    @Bind(R.id.login_exhibitor_message_title)
    TextView mLoginExhibitorTitle;

    @Bind(R.id.login_exhibitor_message_description)
    TextView mLoginExhibitorDescription;

    @Bind(R.id.login_exhibitor_credential_hint)
    TextView mLoginExhibitorCredentialHint;

    @Bind(R.id.login_exhibitor_credential_tip)
    TextView mLoginExhibitorCredentialTip;

    @Bind(R.id.login_exhibitor_credential)
    EditText mExhibitorCredential;

    @Bind(net.lanranor.movimat.R.id.overlaid)
    LinearLayout mOverlaid;

    /**
     * Argument key under which the formatted credential is handed to
     * LoginExhibitorPasswordFragment.
     */
    protected static final String PARAM_CREDENTIAL_ID = "param_credential_id";
    protected static final String EVENT_SLUG = "event_slug";

    @OnClick(R.id.login_exhibitor_continue_button)
    protected void configLoginButtonListener() {
        KeyboardResources.hideKeyboard(getActivity());
        String credential = formatExhibitorCredential(mExhibitorCredential.getText().toString());
        // The length test uses the formatted value, so trimming can turn an enabled click into a
        // rejection. With trimming on, "000123" becomes "12", and the dialog opens.
        if (credential.length() == 6 || credential.length() == 7) {
            Bundle data = new Bundle();
            data.putString(PARAM_CREDENTIAL_ID, credential);
            LoginExhibitorPasswordFragment exhibitorPasswordFragment = new LoginExhibitorPasswordFragment();
            exhibitorPasswordFragment.setArguments(data);
            getBaseActivity().switchContent(exhibitorPasswordFragment);
        } else {
            showVisitorCredentialDialog();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setActionBarTitle();
        // The keyboard is shown and the field focused below so the user can type the credential at
        // once.
        KeyboardResources.showKeyboard(getActivity());
        View view = inflater.inflate(R.layout.fragment_login_exhibitor_credential, container, false);
        ButterKnife.bind(this, view);
        mOverlaid.setBackgroundColor(AppgradeApplication.mainColor);
        mLoginExhibitorTitle.setText(ResourceManager.getString(R.string.login_exhibitor_credential_title));
        mLoginExhibitorDescription.setText(ResourceManager.getString(R.string.login_exhibitor_credential_description));
        mLoginExhibitorCredentialHint.setText(ResourceManager.getString(R.string.login_form_credential_id));
        mLoginExhibitorContinueButton.setText(ResourceManager.getString(R.string.login_form_continue_button));
        mLoginExhibitorCredentialTip.setText(ResourceManager.getString(R.string.login_exhibitor_credential_tip));
        mExhibitorCredential.requestFocus();
        // This only attaches the watcher, so until the first edit the button keeps the enabled
        // state set in the layout.
        onCredentialInputChange();
        return view;
    }

    // Strips leading zeros and the trailing check character when trimming is enabled
    private String formatExhibitorCredential(String credential) {
        // Example with trimming on: "0012345678" loses its leading zeros to become "12345678",
        // then its last character to become "1234567", which is seven characters long. The
        // all-zero check keeps substring from running on an empty string, and input without a
        // leading zero passes through unchanged.
        if ((ResourceManager.getFlag("trim_credential_enable")) && (credential.startsWith("0")) && (!credential.replace("0", "").isEmpty())) {
            String withoutZeros = credential.replaceFirst("^0*", "");
            return withoutZeros.substring(0, withoutZeros.length() - 1);
        }
        return credential;
    }

    private void onCredentialInputChange() {
        mExhibitorCredential.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                enableContinueButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void enableContinueButton() {
        // Counts the raw text before any trimming.
        boolean isLongEnough = mExhibitorCredential.getText().toString().length() >= 6;
        mLoginExhibitorContinueButton.setEnabled(isLongEnough);
    }

    protected void setActionBarTitle() {
        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.login_title));
    }

    private void showVisitorCredentialDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(ResourceManager.getString(R.string.login_error_credential_visitor_title));
        builder.setMessage(ResourceManager.getString(R.string.login_error_credential_visitor_description));
        // The redirect button removes the top back stack entry and then opens FormLoginFragment;
        // the cancel button only dismisses the dialog.
        builder.setPositiveButton(ResourceManager.getString(R.string.login_error_visitor_redirect_button), (dialog, which) -> {
            dialog.dismiss();
            getFragmentManager().popBackStack();
            getBaseActivity().switchContent(new FormLoginFragment());
        });
        builder.setNegativeButton(ResourceManager.getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        builder.show();
    }
}
