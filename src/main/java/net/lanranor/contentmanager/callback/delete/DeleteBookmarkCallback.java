/*
 * Removes the bookmark rows for the ids the server confirms as deleted, limited to the request's
 * event slug. It then tells an optional sync manager that the delete step ended. With the
 * one-argument constructor the sync callback stays null, so neither outcome signals anything.
 */
package net.lanranor.contentmanager.callback.delete;

import java.util.List;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.SyncManagerCallback;
import net.lanranor.database.AppgradeDatabase;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DeleteBookmarkCallback implements Callback<List<Long>> {

    private RequestParams mParams;
    private SyncManagerCallback mSyncManagerCallback;

    public DeleteBookmarkCallback(RequestParams params) {
        mParams = params;
    }

    public DeleteBookmarkCallback(RequestParams params, SyncManagerCallback syncManagerCallback) {
        mParams = params;
        mSyncManagerCallback = syncManagerCallback;
    }

    @Override
    public void success(List<Long> ralfIds, Response response) {
        // Each returned id is matched against ralf_id. An empty list deletes nothing but still
        // reports completion to the sync manager.
        for (Long id : ralfIds) {
            AppgradeDatabase.mSqliteDatabase.delete("bookmark",
                    "ralf_id = ? AND event_slug = ?",
                    new String[] {String.valueOf(id), mParams.eventSlug});
        }
        if (mSyncManagerCallback != null) {
            mSyncManagerCallback.finishDelete();
        }
    }

    /**
     * Nothing is deleted; a sync caller still hears that this step ended.
     */
    @Override
    public void failure(RetrofitError retrofitError) {
        if (mSyncManagerCallback != null) {
            mSyncManagerCallback.finishDelete();
        }
    }
}
