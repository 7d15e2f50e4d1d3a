/*
 * After the server confirms an entry delete, deactivates the stored entry. It does this by sending
 * an empty entry with active set to 0 through the insertion manager. It then broadcasts the result
 * under the interaction delete action. Only the first id passed to the constructor is used, and
 * the ids in the server reply are ignored.
 */
package net.lanranor.contentmanager.callback.delete;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawEntity;
import net.lanranor.database.model.ralf.RawEntry;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.util.InteractionFragment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DeleteEntryCallback implements Callback<List<Long>> {

    private RequestParams mParams;
    private long mId;

    public DeleteEntryCallback(RequestParams params, List<Long> ralfIds) {
        mParams = params;
        // The list must hold at least one id, or get(0) throws IndexOutOfBoundsException at
        // construction. Any further ids are dropped.
        mId = ralfIds.get(0);
    }

    @Override
    public void success(List<Long> ids, Response response) {
        RawEntity emptyEntry = new RawEntry();
        emptyEntry.setId(mId);
        emptyEntry.setActive(0);

        RequestJson requestJson = InsertionContentManager.INSTANCE.createListItem(emptyEntry);
        InsertionContentManager.INSTANCE.manageEntries(requestJson, mParams.eventSlug);
        sendFinishedStatus(true);
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        sendFinishedStatus(false);
    }

    private void sendFinishedStatus(boolean status) {
        Intent messageIntent = new Intent(InteractionFragment.INTERACTION_DELETE);
        // Receivers read the result from the plain "status" boolean extra.
        messageIntent.putExtra("status", status);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(messageIntent);
    }

}
