package net.lanranor.contentmanager.callback.post;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.SyncManagerCallback;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Blacklist;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** The server took the new blocks: each row gets the server's id and counts as synced. */
public class CreateBlacklistCallback implements Callback<List<Long>> {
    private final RequestParams mParams;
    private final List<Blacklist> mBlacklists;
    private final SyncManagerCallback mSyncManager;

    public CreateBlacklistCallback(RequestParams params, List<Blacklist> blacklists, SyncManagerCallback syncManager) {
        mParams = params;
        mBlacklists = blacklists;
        mSyncManager = syncManager;
    }

    @Override
    public void success(List<Long> ids, Response response) {
        // Ids pair with rows by position and stop at the shorter list: 3 rows and 2 ids leave the
        // third row pending.
        for (int i = 0; i < mBlacklists.size() && i < ids.size(); i++) {
            Blacklist blacklist = mBlacklists.get(i);
            blacklist.setRalfId(ids.get(i));
            blacklist.setSynced(true);
            // updateBlacklist writes event_slug from the row itself, so it has to be set before
            // the update.
            blacklist.setEventSlug(mParams.eventSlug);
            AppgradeDatabase.getInstance().updateBlacklist(blacklist);
        }
        mSyncManager.finishPost();
    }

    /** The rows stay pending for the next sync; the chain goes on. */
    @Override
    public void failure(RetrofitError error) {
        mSyncManager.finishPost();
    }
}
