/*
 * Completes a login or registration call for one event. A non-null answer saves the user's session
 * into that event's shared preferences, stores the returned person, broadcasts success and starts
 * a content update for the event. A null answer or a failed call instead broadcasts an error code
 * to the login form on FORM_LOGIN_BROADCAST, with the event slug attached. loginFailure derives
 * that code from the body's error code, the kind of network fault, or the HTTP response.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.net.UnknownHostException;

import net.lanranor.AppgradeApplication;
import net.lanranor.appgrade.login.FormCallbackFragment;
import net.lanranor.contentmanager.ContentManager;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.post.jsonresponse.UserResponse;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawPerson;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.model.User;
import net.lanranor.notification.NotificationManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserAttendeeCallback implements Callback<UserResponse> {

    /**
     * The credentials sent with the request; only the name is kept, stored as both the current and
     * the last username.
     */
    private final User mUser;
    private RequestParams mParams;

    public UserAttendeeCallback(RequestParams params, User user) {
        mParams = params;
        mUser = user;
    }

    @Override
    public void success(UserResponse userResponse, Response response) {
        if (userResponse != null) {
            save(userResponse);
            // Runs after save has committed the session and sent the success broadcast.
            new ContentManager(mParams.eventSlug).update();
        } else {
            sendBroadcast(FormCallbackFragment.ERROR_WRONG_LOGIN);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        sendBroadcast(loginFailure(error));
    }

    private void sendBroadcast(int result) {
        Intent intent = new Intent(FormCallbackFragment.FORM_LOGIN_BROADCAST);
        intent.putExtra("error", result);
        intent.putExtra("event_slug", mParams.eventSlug);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }

    private void save(UserResponse response) {
        // The preferences file is named after the event slug, so each event keeps its own login.
        SharedPreferences preferences = AppgradeApplication.getContext().getSharedPreferences(mParams.eventSlug, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("userUsername", mUser.getName());
        editor.putString("userLastUsername", mUser.getName());
        editor.putString("userAuthorization", response.pass_hash);
        editor.putString("userId", String.valueOf(response.id));
        editor.putBoolean("userLoggedIn", true);
        Crashlytics.setUserIdentifier(response.id);

        RawPerson rawPerson = response.person;

        // Without a person only the account keys are saved; the participant id, hyperlink fetch,
        // local person row and notification subscription all need it.
        if (rawPerson != null) {
            editor.putLong("userParticipantId", rawPerson.getId());
            RequestsManager.getPersonHyperlinks(rawPerson.getId(), mParams.eventSlug);
            RequestJson personJson = InsertionContentManager.INSTANCE.createListItem(rawPerson);
            InsertionContentManager.INSTANCE.managePersons(personJson, mParams.eventSlug);
            NotificationManager.subscribe(mParams.eventSlug, rawPerson.getId());
            Crashlytics.setUserEmail(rawPerson.getEmail());
            Crashlytics.setUserName(rawPerson.getName());
        }
        // commit writes synchronously, so receivers of the broadcast with error 0 right after it
        // find the saved values.
        editor.commit();
        sendBroadcast(0);
    }

    private int loginFailure(RetrofitError error) {
        UserResponse errorResponse = null;
        try {
            errorResponse = (UserResponse) error.getBody();
        } catch (RuntimeException notJson) {
            // A body that isn't a UserResponse's JSON (a server's error page) carries no code.
        }
        // Starts empty so that a missing body or missing code falls through to the network and
        // HTTP checks.
        String errorCode = "";

        if (errorResponse != null && errorResponse.errorCode != null) {
            errorCode = errorResponse.errorCode;
        }
        // Checked first, so a body code of 401.1 or 401.2 decides the result ahead of every
        // network or status test.
        if (!TextUtils.isEmpty(errorCode) && (errorCode.equals("401.1") || errorCode.equals("401.2"))) {
            return errorCode.equals("401.1") ? FormCallbackFragment.ERROR_CREDENTIAL_NOT_FOUND : FormCallbackFragment.ERROR_PASSWORD_NOT_FOUND;
        } else if (error.isNetworkError()) {
            // Matches the exact class only: a plain IOException cause gives wrong login,
            // UnknownHostException gives bad connection, and any other cause, other IOException
            // subclasses included, gives ERROR_GENERIC.
            if (isIOException(error)) {
                return FormCallbackFragment.ERROR_WRONG_LOGIN;
            } else if (isUnknownHostException(error)) {
                return FormCallbackFragment.ERROR_BAD_CONNECTION;
            } else {
                return FormCallbackFragment.ERROR_GENERIC;
            }
        } else {
            // Tests the HTTP reason phrase, not the status, so a 401 with a different phrase ends
            // as ERROR_GENERIC; for example, a 409 Conflict passes this test and yields
            // ERROR_CONFLICT_REGISTER.
            if (isUnauthorizedException(error)) {
                return FormCallbackFragment.ERROR_WRONG_LOGIN;
            } else if (isConflictError(error)) {
                return FormCallbackFragment.ERROR_CONFLICT_REGISTER;
            }
        }
        return FormCallbackFragment.ERROR_GENERIC;
    }

    private boolean isUnauthorizedException(RetrofitError error) {
        return error.getResponse() != null && error.getResponse().getReason().equals("Unauthorized");
    }

    private boolean isConflictError(RetrofitError error) {
        return error.getResponse() != null && error.getResponse().getStatus() == 409;
    }

    private boolean isIOException(RetrofitError error) {
        return error.getCause().getClass().equals(IOException.class);
    }

    private boolean isUnknownHostException(RetrofitError error) {
        return error.getCause().getClass().equals(UnknownHostException.class);
    }

}
