/*
 * Collects the e-mail and password, checks that neither is empty, and calls doRequest with a user
 * built from them. The forgot-password link first validates the e-mail. It then registers a
 * receiver for the recovery broadcast, shows a progress dialog and posts the recovery request. The
 * receiver closes the dialog and reports the outcome, and it stays registered until onDestroy.
 */
package net.lanranor.appgrade.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.post.SendPasswordRecoveryCallback;
import net.lanranor.contentmanager.callback.post.jsonbody.PasswordRecovery;
import net.lanranor.model.User;
import net.lanranor.util.EmailValidator;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;

/** Login by e-mail and password; "forgot password" asks for a new one by e-mail. */
public class FormLoginFragment extends FormCallbackFragment {
    /**
     * These are protected so that subclasses can prefill or lock them, as the exhibitor password
     * step does with mEmail.
     */
    protected EditText mEmail;
    protected EditText mPassword;

    private final BroadcastReceiver mRecoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // keepUntilResumed receives a callback that reruns this same handler. When it returns
            // true, nothing is done now.
            if (keepUntilResumed(() -> onReceive(context, intent))) return;
            getBaseActivity().dismissProgressDialog();
            boolean sent = intent.getBooleanExtra(SendPasswordRecoveryCallback.RECOVERY_PASSWORD_SUCCESS, false);
            // A missing success extra counts as a failure and shows the generic error.
            showMessage(ResourceManager.getString(sent ? R.string.login_recovery_sent : R.string.login_error_generic_description, mEventSlug));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an event_slug argument, the current event's slug is used.
        mEventSlug = getArguments() != null && getArguments().containsKey("event_slug")
                ? getArguments().getString("event_slug") : AppgradeApplication.getCurrentEventSlug();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_form_login, container, false);
        mEmail = view.findViewById(R.id.login_email);
        mPassword = view.findViewById(R.id.login_password);
        view.findViewById(R.id.login_button).setOnClickListener(v -> login());
        view.findViewById(R.id.login_forgot).setOnClickListener(v -> recoverPassword());
        return view;
    }

    protected void login() {
        KeyboardResources.hideKeyboard(getActivity());
        // Only the e-mail is trimmed; the password is taken exactly as typed.
        String email = mEmail.getText().toString().trim();
        String password = mPassword.getText().toString();
        // An e-mail of only spaces counts as empty after the trim, while a password of spaces
        // passes. A blank field stops here with a message and no request.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            showMessage(ResourceManager.getString(R.string.login_error_form_empty, mEventSlug));
            return;
        }
        mUser = new User(AppgradeApplication.getUserSession().getUuid());
        // The e-mail serves as the user's login name.
        mUser.setName(email);
        mUser.setPassword(password);
        doRequest();
    }

    private void recoverPassword() {
        String email = mEmail.getText().toString().trim();
        if (EmailValidator.isInvalid(email)) {
            showMessage(ResourceManager.getString(R.string.login_error_incorrect_mail, mEventSlug));
            return;
        }
        // The receiver is registered before the request goes out, so an early answer is not
        // missed. It is unregistered only in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRecoveryReceiver,
                new IntentFilter(SendPasswordRecoveryCallback.RECOVERY_PASSWORD_BROADCAST));
        getBaseActivity().showProgressDialog(ResourceManager.getString(R.string.login_loading, mEventSlug));
        PasswordRecovery recovery = new PasswordRecovery();
        recovery.email = email;
        RequestParams params = RequestsManager.getRequestParams("", mEventSlug, false);
        params.request.sendPasswordRecovery(recovery, params.source, new SendPasswordRecoveryCallback());
    }

    protected void showMessage(String message) {
        // A plain dialog whose single neutral button only closes it.
        new AlertDialog.Builder(getActivity()).setMessage(message).setNeutralButton(android.R.string.yes, null).show();
    }

    @Override
    public void onDestroy() {
        // This also runs when recoverPassword was never used; LocalBroadcastManager then has
        // nothing to remove.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRecoveryReceiver);
        super.onDestroy();
    }
}
