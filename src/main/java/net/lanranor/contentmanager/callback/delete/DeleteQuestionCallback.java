/*
 * Deactivates a stored question after the server confirms its deletion. It routes a record
 * carrying only the question's id and active = 0 through the insertion manager's question path. It
 * then broadcasts a boolean status on the interaction delete action. A failed call changes nothing
 * locally and broadcasts false.
 */
package net.lanranor.contentmanager.callback.delete;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawEntity;
import net.lanranor.database.model.ralf.RawQuestion;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.util.InteractionFragment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DeleteQuestionCallback implements Callback<List<Long>> {

    private RequestParams mParams;
    private long mId;

    public DeleteQuestionCallback(RequestParams params, List<Long> ralfIds) {
        mParams = params;
        // Only the first id is kept. An empty list throws IndexOutOfBoundsException here.
        mId = ralfIds.get(0);
    }

    @Override
    public void success(List<Long> ids, Response response) {
        RawEntity emptyQuestion = new RawQuestion();
        emptyQuestion.setId(mId);
        emptyQuestion.setActive(0);

        // createListItem turns the single record into a RequestJson, so the same bulk question
        // import can apply the deactivation for this event slug.
        RequestJson requestJson = InsertionContentManager.INSTANCE.createListItem(emptyQuestion);
        InsertionContentManager.INSTANCE.manageQuestion(requestJson, mParams.eventSlug);
        sendFinishedStatus(true);
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        sendFinishedStatus(false);
    }

    private void sendFinishedStatus(boolean status) {
        Intent messageIntent = new Intent(InteractionFragment.INTERACTION_DELETE);
        messageIntent.putExtra("status", status);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(messageIntent);
    }
}
