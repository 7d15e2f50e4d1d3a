/*
 * Completes a login sent as a UserPasshash body for one event, along the same path as the username
 * login callback. A non-null answer saves the session into the event's shared preferences, stores
 * the returned person, broadcasts success and starts a content update. A null answer or a failed
 * call broadcasts an error code instead. Broadcasts go to FORM_LOGIN_UNIFIED_BROADCAST with the
 * event slug attached, and the error mapping adds distinct codes for HTTP 401 and 403.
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
import net.lanranor.contentmanager.callback.post.jsonbody.UserPasshash;
import net.lanranor.contentmanager.callback.post.jsonresponse.UserResponse;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawPerson;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.notification.NotificationManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserAttendeePasshashCallback implements Callback<UserResponse> {

    /**
     * The request body; its name field becomes both the current and the last stored username.
     */
    private final UserPasshash mUser;
    private RequestParams mParams;

    public UserAttendeePasshashCallback(RequestParams params, UserPasshash user) {
        mParams = params;
        mUser = user;
    }

    @Override
    public void success(UserResponse userResponse, Response response) {
        if (userResponse != null) {
            save(userResponse);
            // Starts after save has committed the new session and sent the success broadcast.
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
        Intent intent = new Intent(FormCallbackFragment.FORM_LOGIN_UNIFIED_BROADCAST);
        intent.putExtra("error", result);
        intent.putExtra("event_slug", mParams.eventSlug);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }

    private void save(UserResponse response) {
        // One preferences file per event slug, so logins stay separate between events.
        SharedPreferences preferences = AppgradeApplication.getContext().getSharedPreferences(mParams.eventSlug, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("userUsername", mUser.name);
        editor.putString("userLastUsername", mUser.name);
        editor.putString("userAuthorization", response.pass_hash);
        editor.putString("userId", String.valueOf(response.id));
        editor.putBoolean("userLoggedIn", true);
        Crashlytics.setUserIdentifier(response.id);

        RawPerson rawPerson = response.person;

        // The participant id, hyperlink fetch, local person row and notification subscription all
        // depend on the returned person and are skipped without it.
        if (rawPerson != null) {
            editor.putLong("userParticipantId", rawPerson.getId());
            RequestsManager.getPersonHyperlinks(rawPerson.getId(), mParams.eventSlug);
            RequestJson personJson = InsertionContentManager.INSTANCE.createListItem(rawPerson);
            InsertionContentManager.INSTANCE.managePersons(personJson, mParams.eventSlug);
            NotificationManager.subscribe(mParams.eventSlug, rawPerson.getId());
            Crashlytics.setUserEmail(rawPerson.getEmail());
            Crashlytics.setUserName(rawPerson.getName());
        }
        // A synchronous commit, so receivers of the error-0 broadcast right after it see the saved
        // session.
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
        // Empty by default so that a missing body or code falls through to the network and HTTP
        // checks.
        String errorCode = "";

        if (errorResponse != null && errorResponse.errorCode != null) {
            errorCode = errorResponse.errorCode;
        }
        // A body code of 401.1 or 401.2 wins over every later check, whatever the HTTP status.
        if (!TextUtils.isEmpty(errorCode) && (errorCode.equals("401.1") || errorCode.equals("401.2"))) {
            return errorCode.equals("401.1") ? FormCallbackFragment.ERROR_CREDENTIAL_NOT_FOUND : FormCallbackFragment.ERROR_PASSWORD_NOT_FOUND;
        } else if (error.isNetworkError()) {
            // getClass().equals matches the exact class only: a plain IOException cause gives
            // wrong login, UnknownHostException gives bad connection, and any other cause,
            // IOException subclasses included, gives ERROR_GENERIC.
            if (isIOException(error)) {
                return FormCallbackFragment.ERROR_WRONG_LOGIN;
            } else if (isUnknownHostException(error)) {
                return FormCallbackFragment.ERROR_BAD_CONNECTION;
            } else {
                return FormCallbackFragment.ERROR_GENERIC;
            }
        } else {
            // Order matters here: the reason-phrase test runs before the status tests, so a 401
            // sent with the phrase Unauthorized maps to ERROR_WRONG_LOGIN, and ERROR_UNAUTHORIZED
            // is reached only by a 401 with some other phrase; a 403 without that phrase yields
            // ERROR_FORBIDDEN.
            if (isUnauthorizedException(error)) {
                return FormCallbackFragment.ERROR_WRONG_LOGIN;
            } else if (isConflictError(error)) {
                return FormCallbackFragment.ERROR_CONFLICT_REGISTER;
            } else if (isUnauthorizedError(error)) {
                return FormCallbackFragment.ERROR_UNAUTHORIZED;
            } else if (isForbiddenError(error)) {
                return FormCallbackFragment.ERROR_FORBIDDEN;
            }
        }
        // Reached by any non-network failure that no test matched, for example a 500 response with
        // no 401.x body code.
        return FormCallbackFragment.ERROR_GENERIC;
    }

    private boolean isUnauthorizedException(RetrofitError error) {
        return error.getResponse() != null && error.getResponse().getReason().equals("Unauthorized");
    }

    private boolean isConflictError(RetrofitError error) {
        return error.getResponse() != null && error.getResponse().getStatus() == 409;
    }

    private boolean isUnauthorizedError(RetrofitError error) {
        return error.getResponse() != null && error.getResponse().getStatus() == 401;
    }

    private boolean isForbiddenError(RetrofitError error) {
        return error.getResponse() != null && error.getResponse().getStatus() == 403;
    }

    private boolean isIOException(RetrofitError error) {
        return error.getCause().getClass().equals(IOException.class);
    }

    private boolean isUnknownHostException(RetrofitError error) {
        return error.getCause().getClass().equals(UnknownHostException.class);
    }

}
