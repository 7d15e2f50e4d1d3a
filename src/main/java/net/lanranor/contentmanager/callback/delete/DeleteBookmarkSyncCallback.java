/*
 * Deletes the bookmark rows the server reports as removed for the current event, then broadcasts
 * the outcome locally. A failed call deletes nothing and broadcasts false. The result always goes
 * out as a broadcast rather than through a sync manager.
 */
package net.lanranor.contentmanager.callback.delete;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.AppgradeDatabase;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DeleteBookmarkSyncCallback implements Callback<List<Long>> {

    public static final String BOOKMARK_DELETE = "BOOKMARK_DELETE";

    private RequestParams mParams;

    public DeleteBookmarkSyncCallback(RequestParams params) {
        mParams = params;
    }

    @Override
    public void success(List<Long> ralfIds, Response response) {
        // Each Long is unboxed and turned into a string so it can be matched against ralf_id
        // together with the event slug.
        for (long id : ralfIds) {
            AppgradeDatabase.mSqliteDatabase.delete("bookmark",
                    "ralf_id = ? AND event_slug = ?",
                    new String[] {String.valueOf(id), mParams.eventSlug});
        }
        sendFinishedStatus(true);
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        sendFinishedStatus(false);
    }

    private void sendFinishedStatus(boolean status) {
        // BOOKMARK_DELETE serves both as the intent action and as the key of the boolean status
        // extra.
        Intent messageIntent = new Intent(BOOKMARK_DELETE);
        messageIntent.putExtra(BOOKMARK_DELETE, status);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(messageIntent);
    }

}
