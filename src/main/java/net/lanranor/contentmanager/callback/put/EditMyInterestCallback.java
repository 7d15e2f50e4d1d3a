/*
 * Once the server accepts a person's interest list, replaces that person's category rows in the
 * local store and broadcasts the result the profile form also gets from edits; a failure only
 * broadcasts its error code.
 */
package net.lanranor.contentmanager.callback.put;

import android.content.ContentValues;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.put.jsonbody.PersonCategory;
import net.lanranor.database.AppgradeDatabase;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** The server saved the interests: they are stored as the user's person's, and the form is told. */
public class EditMyInterestCallback implements Callback<List<Long>> {
    private final RequestParams mParams;
    private final PersonCategory mPerson;

    public EditMyInterestCallback(RequestParams params, PersonCategory person) {
        mParams = params;
        mPerson = person;
    }

    @Override
    public void success(List<Long> ids, Response response) {
        String[] key = {String.valueOf(mPerson.id), mParams.eventSlug};
        // Clearing first makes the stored set match the list sent, so categories dropped in the
        // form vanish: old {4, 7} and new {4, 9} leave 4 and 9.
        AppgradeDatabase.mSqliteDatabase.delete("entity_category", "mode = 'person' AND link = ? AND event_slug = ?", key);
        for (Long category : mPerson.category) {
            ContentValues values = new ContentValues();
            values.put("mode", "person");
            values.put("link", mPerson.id);
            values.put("category_id", category);
            values.put("event_slug", mParams.eventSlug);
            AppgradeDatabase.mSqliteDatabase.insert("entity_category", null, values);
        }
        // 0 tells the form the edit worked.
        EditMyParticipantCallback.sendResult(mParams, 0);
    }

    @Override
    public void failure(RetrofitError error) {
        EditMyParticipantCallback.sendResult(mParams, EditMyParticipantCallback.failureCode(error));
    }
}
