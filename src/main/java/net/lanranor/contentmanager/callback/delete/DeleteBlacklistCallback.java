package net.lanranor.contentmanager.callback.delete;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.SyncManagerCallback;
import net.lanranor.database.AppgradeDatabase;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** The server dropped these blocks: their local rows go too. */
public class DeleteBlacklistCallback implements Callback<List<Long>> {
    private final RequestParams mParams;
    private final SyncManagerCallback mSyncManager;

    public DeleteBlacklistCallback(RequestParams params, SyncManagerCallback syncManager) {
        mParams = params;
        mSyncManager = syncManager;
    }

    @Override
    public void success(List<Long> ids, Response response) {
        // The ids are the server's ids (ralf_id), matched only within this event; an empty list
        // deletes nothing.
        for (Long id : ids) {
            AppgradeDatabase.mSqliteDatabase.delete("blacklist", "ralf_id = ? AND event_slug = ?", new String[]{String.valueOf(id), mParams.eventSlug});
        }
        // Told only after every listed row is gone.
        mSyncManager.finishDelete();
    }

    /** The rows stay pending for the next sync; the chain goes on. */
    @Override
    public void failure(RetrofitError error) {
        mSyncManager.finishDelete();
    }
}
