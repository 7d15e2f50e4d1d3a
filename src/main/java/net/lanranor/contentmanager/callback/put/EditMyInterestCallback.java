package net.lanranor.contentmanager.callback.put;

import android.content.ContentValues;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.put.jsonbody.PersonCategory;
import net.lanranor.database.AppgradeDatabase;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** The server saved the interests: they are stored as the user's, and the form is told. */
public class EditMyInterestCallback implements Callback<List<Long>> {
    private final RequestParams mParams;
    private final PersonCategory mPerson;

    public EditMyInterestCallback(RequestParams params, PersonCategory person) {
        mParams = params;
        mPerson = person;
    }

    @Override
    public void success(List<Long> ids, Response response) {
        AppgradeDatabase.mSqliteDatabase.delete("my_interest", "event_slug = ?", new String[]{mParams.eventSlug});
        for (Long category : mPerson.category) {
            ContentValues values = new ContentValues();
            values.put("category_id", category);
            values.put("event_slug", mParams.eventSlug);
            AppgradeDatabase.mSqliteDatabase.insert("my_interest", null, values);
        }
        EditMyParticipantCallback.sendResult(mParams, 0);
    }

    @Override
    public void failure(RetrofitError error) {
        EditMyParticipantCallback.sendResult(mParams, EditMyParticipantCallback.failureCode(error));
    }
}
