/*
 * Handles the server's answer to a profile edit: a returned person is stored through the insertion
 * manager, and in every case the login form's broadcast carries an error code, 0 on success. Its
 * two static helpers are shared with the interest callback, so both edits report alike.
 */
package net.lanranor.contentmanager.callback.put;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.appgrade.login.FormCallbackFragment;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.put.jsonbody.PersonBody;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawPerson;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** The server saved the profile: the person is stored, and the form is told as a login is. */
public class EditMyParticipantCallback implements Callback<RawPerson> {
    private final RequestParams mParams;
    private final PersonBody mPerson;

    public EditMyParticipantCallback(RequestParams params, PersonBody person) {
        mParams = params;
        mPerson = person;
    }

    /**
     * The event slug travels with the code, so a receiver can tell which event's form the result
     * belongs to.
     */
    static void sendResult(RequestParams params, int error) {
        Intent intent = new Intent(FormCallbackFragment.FORM_LOGIN_BROADCAST);
        intent.putExtra("error", error);
        intent.putExtra("event_slug", params.eventSlug);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }

    /** 2 when the server can't be reached, else 3: the edit was refused. */
    static int failureCode(RetrofitError error) {
        // Only the network kind maps to the connection error; HTTP and every other kind count as a
        // refused edit.
        return error.getKind() == RetrofitError.Kind.NETWORK ? FormCallbackFragment.ERROR_BAD_CONNECTION : FormCallbackFragment.ERROR_WRONG_EDIT_LOGIN;
    }

    @Override
    public void success(RawPerson person, Response response) {
        // An empty body still reports success and leaves the stored person as it was.
        if (person != null) {
            InsertionContentManager.INSTANCE.managePersons(InsertionContentManager.INSTANCE.createListItem(person), mParams.eventSlug);
        }
        sendResult(mParams, 0);
    }

    @Override
    public void failure(RetrofitError error) {
        sendResult(mParams, failureCode(error));
    }
}
