/*
 * Sends the server request behind the login and registration forms and reacts to its result. A
 * subclass fills mUser and mEventSlug and calls doRequest(), which shows a progress dialog and
 * listens for the result broadcast. With unified login a parent event is sent first, and the child
 * event waits on eventStack. A successful result in mLoginReceiver either routes container users
 * to follow-up forms or moves on to the next stacked event; once the stack is empty it syncs,
 * clears the stored LinkedIn fields and closes the login screens. An error code opens a dialog.
 */
package net.lanranor.appgrade.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Stack;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.contentmanager.RalfRequest;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.RestManager;
import net.lanranor.contentmanager.callback.post.UserAttendeeCallback;
import net.lanranor.contentmanager.callback.post.UserAttendeePasshashCallback;
import net.lanranor.contentmanager.callback.post.jsonbody.UserPasshash;
import net.lanranor.contentmanager.callback.put.EditMyParticipantCallback;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.User;
import net.lanranor.util.ResourceManager;

@SuppressWarnings("deprecation")
public class FormCallbackFragment extends ContentFragment {

    /**
     * These are values of the result broadcast's "error" extra, where 0 means success. FORBIDDEN
     * and UNAUTHORIZED have no case in showError and get the generic text.
     */
    public static final int ERROR_WRONG_LOGIN = 1;

    public static final int ERROR_BAD_CONNECTION = 2;

    public static final int ERROR_WRONG_EDIT_LOGIN = 3;

    public static final int ERROR_CONFLICT_REGISTER = 4;

    public static final int ERROR_GENERIC = 5;

    public static final int ERROR_CREDENTIAL_NOT_FOUND = 6;

    public static final int ERROR_PASSWORD_NOT_FOUND = 7;

    public static final int ERROR_FORBIDDEN = 8;

    public static final int ERROR_UNAUTHORIZED = 9;

    /**
     * Action names for the local result broadcasts. doRequest registers mLoginReceiver for both
     * login actions.
     */
    public static final String FORM_LOGIN_UNIFIED_BROADCAST = "form_login_unified_broadcast";
    public static final String FORM_LOGIN_BROADCAST = "form_login_broadcast";
    public static final String FORM_REGISTER_RECEIVER = "form_register_broadcast";

    protected User mUser;
    protected String mEventSlug;
    /**
     * True when the latest request created the user rather than editing it. popEventStack reads it
     * to decide on User.syncData.
     */
    private boolean mIsCreating;
    /**
     * Holds child event slugs that wait for their parent's login to finish; the last one pushed is
     * sent first.
     */
    private Stack<String> eventStack = new Stack<>();
    protected BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When keepUntilResumed returns true, a re-run of this same call is handed over and
            // nothing else happens now.
            if (keepUntilResumed(() -> onReceive(context, intent))) return;
            // Unregisters before handling, so the next doRequest, which registers again, starts
            // from a fresh registration.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLoginReceiver);
            int errorCode = intent.getIntExtra("error", 0);
            // A result without a slug is treated as one for the current event.
            String eventSlug = intent.getExtras().getString("event_slug", AppgradeApplication.getCurrentEventSlug());
            // A success for an event other than the app's own, in container mode, goes to the
            // about form if that event has about fields, otherwise to the interests form. Failing
            // both, it continues as a plain success. Progress is dismissed only when switching to
            // another form.
            if (errorCode == 0 && AppgradeApplication.isAppContainer() && !eventSlug.equals(AppgradeApplication.getAppEventSlug())) {
                if (AppgradeApplication.hasAboutFields(eventSlug)) {
                    getBaseActivity().dismissProgressDialog();
                    getBaseActivity().switchContent(new FormRegisterFragment());
                } else if (AppgradeApplication.hasInterestsFields(eventSlug)) {
                    getBaseActivity().dismissProgressDialog();
                    getBaseActivity().switchContent(new FormEditInterestFragment());
                } else {
                    popEventStack();
                }
            } else if (errorCode == 0) {
                popEventStack();
            } else {
                // On an error, any events still on the stack are not sent.
                getBaseActivity().dismissProgressDialog();
                showError(errorCode);
            }
        }
    };
    protected BroadcastReceiver mRegisterUserFormReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (keepUntilResumed(() -> onReceive(context, intent))) return;
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRegisterUserFormReceiver);
            int errorCode = intent.getIntExtra("error", 0);
            // On success the activity is cast to MainActivity, so this receiver only works under
            // that activity.
            if (errorCode == 0) {
                ((MainActivity) getBaseActivity()).prepareToAccessSubevent(mEventSlug);
            } else {
                getBaseActivity().dismissProgressDialog();
                showError(errorCode);
            }
        }
    };

    protected void doRequest() {
        // The progress text comes from the event's own strings. It is dismissed in popEventStack's
        // final branch, in openNextScreen, or on the error and follow-up-form paths.
        getBaseActivity().showProgressDialog(ResourceManager.getString(R.string.login_loading, mEventSlug));
        doRequest(mEventSlug, true, false);
    }

    protected void popEventStack() {
        // An empty stack means every event in the chain has succeeded.
        if (eventStack.size() > 0) {
            doRequest(eventStack.pop(), false, true);
        } else {
            getBaseActivity().dismissProgressDialog();
            // Syncs user data only after a create, not after an edit.
            if (mIsCreating) User.syncData();
            clearLinkedinSavedInfo();
            openNextScreen();
        }
    }

    protected void doRequest(String eventSlug, boolean sync, boolean passHash) {
        // Runs on every call, including recursive and stacked ones, because onReceive unregisters
        // before each next step.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLoginReceiver, new IntentFilter(FORM_LOGIN_BROADCAST));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLoginReceiver, new IntentFilter(FORM_LOGIN_UNIFIED_BROADCAST));
        String parentEvent = ResourceManager.getString("event_parent", eventSlug);
        // With unified login the parent event is handled first; this event is resumed from the stack afterwards
        if (sync && AppgradeApplication.isUnifiedLogin() && !TextUtils.isEmpty(parentEvent)) {
            // For example, event b with parent a pushes b and recurses on a. After a succeeds,
            // popEventStack sends b with sync false and passHash true, so b's parent is not looked
            // up again.
            eventStack.add(eventSlug);
            doRequest(parentEvent, true, false);
        } else {
            RalfRequest ralfRequest = RestManager.createRalfClient(eventSlug, 120);
            RequestParams params = new RequestParams(ralfRequest, false);
            params.eventSlug = eventSlug;

            // A user with no id, or with id "0", counts as new. For example, "" or "0" leads to a
            // create, while "42" edits mUser's person.
            mIsCreating = TextUtils.isEmpty(mUser.getId()) || mUser.getId().equals("0");

            if (mIsCreating) {
                // True when mUser has no person; it is passed as the second argument of
                // userAttendee.
                boolean hasAccepted = (mUser.getPerson() == null);
                // Stacked child events are created from the login and pass hash saved for the
                // app's own event, not from mUser's form data.
                if (passHash) {
                    UserPasshash userPasshash = new UserPasshash();
                    userPasshash.name = User.getLogin(AppgradeApplication.getAppEventSlug());
                    userPasshash.pass_hash = User.getPassHash(AppgradeApplication.getAppEventSlug());
                    params.request.userAttendeePasshash(userPasshash, true, params.source, new UserAttendeePasshashCallback(params, userPasshash));
                } else {
                    params.request.userAttendee(mUser,
                            hasAccepted,
                            params.source,
                            new UserAttendeeCallback(params, mUser));
                }
            } else {
                // Editing needs a non-null person, whose id selects the participant to update.
                params.request.editMyParticipant(mUser.getPerson().getId(), mUser.getPerson(),
                        params.source,
                        new EditMyParticipantCallback(params, mUser.getPerson()));
            }
        }
    }

    protected void openNextScreen() {
        getBaseActivity().dismissProgressDialog();

        // The number of back-stack pops depends on state. With a person set, the exhibitor flag
        // off and a home container, there is 1 pop. With no person it is also 1. With a person
        // outside a home container it is 2, and the exhibitor flag adds 2 more.
        if (mUser.getPerson() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
        if (ResourceManager.getFlag("login_exhibitor_enable")) {
            getActivity().getSupportFragmentManager().popBackStack();
            getActivity().getSupportFragmentManager().popBackStack();
        }
        if (!AppgradeApplication.isHomeContainer() || mUser.getPerson() == null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
        if (!AppgradeApplication.isAppContainer()) {
            // Outside the container, the profile screen replaces what remains.
            getBaseActivity().switchContent(new ProfileFragment());
        }
        // Sent after navigation, on the application context's local manager; any receiver
        // registered for "login_broadcast" hears it.
        Intent intent = new Intent("login_broadcast");
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }

    public void showError(Integer responseCode) {
        // The title stays null for the two wrong-login codes, so their dialog shows only the
        // message.
        String title = null;
        String message;
        switch (responseCode) {
            case ERROR_WRONG_EDIT_LOGIN:
                message = ResourceManager.getString(R.string.login_error_wrong_edit_login_text);
                break;
            case ERROR_WRONG_LOGIN:
                message = ResourceManager.getString(R.string.login_error_wrong_login_text);
                break;
            case ERROR_BAD_CONNECTION:
                title = ResourceManager.getString(R.string.login_error_bad_connection_title);
                message = ResourceManager.getString(R.string.login_error_bad_connection_description);
                break;
            case ERROR_CONFLICT_REGISTER:
                title = ResourceManager.getString(R.string.login_error_conflict_title);
                message = ResourceManager.getString(R.string.login_error_conflict_description);
                break;
            case ERROR_CREDENTIAL_NOT_FOUND:
                title = ResourceManager.getString(R.string.login_error_no_credential_title);
                message = ResourceManager.getString(R.string.login_error_no_credential_description);
                break;
            case ERROR_PASSWORD_NOT_FOUND:
                title = ResourceManager.getString(R.string.login_error_exhibitor_password_title);
                message = ResourceManager.getString(R.string.login_error_exhibitor_password_description);
                break;
            case ERROR_GENERIC:
            default:
                title = ResourceManager.getString(R.string.login_error_generic_title);
                message = ResourceManager.getString(R.string.login_error_generic_description);
                break;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        // The listener is null, so the button only closes the dialog.
        builder.setNeutralButton(android.R.string.yes, null);
        builder.show();
    }

    private void clearLinkedinSavedInfo() {
        // The preferences file name is the string looked up by the event slug. The six LinkedIn
        // keys are blanked rather than removed, and apply writes them in the background.
        String fileName = ResourceManager.getString(mEventSlug);
        SharedPreferences preferences = AppgradeApplication.getContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("login_linkedin_name", "");
        editor.putString("login_linkedin_info", "");
        editor.putString("login_linkedin_company", "");
        editor.putString("login_linkedin_job_title", "");
        editor.putString("login_linkedin_email", "");
        editor.putString("login_linkedin_profileurl", "");
        editor.apply();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment resumes, it makes the activity's banner visible again.
        getBaseActivity().setBannerBehavior(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        // A result that arrives while the fragment is paused is still heard, and handled once it
        // resumes; only a fragment that is gone drops it.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLoginReceiver);
        // Unregistering a receiver drops every filter it was registered with, including both login
        // actions.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRegisterUserFormReceiver);
        super.onDestroy();
    }
}
