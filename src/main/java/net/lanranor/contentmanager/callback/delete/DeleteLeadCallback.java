/*
 * Deletes leads locally once the server accepts their removal. For each lead held, it drops the
 * lead row and the attachment rows linked to it, both limited to the event slug. It is built
 * either for one lead or for a batch from a sync run. For a batch, the sync manager is told the
 * delete step finished on both success and failure.
 */
package net.lanranor.contentmanager.callback.delete;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.SyncManagerCallback;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Lead;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DeleteLeadCallback implements Callback<List<Long>> {

    private List<Lead> mLeads;
    private RequestParams mParams;
    private SyncManagerCallback mSyncManagerCallback;

    public DeleteLeadCallback(RequestParams params, Lead lead) {
        mParams = params;
        // A single lead gets its own list so success() loops the same way for both constructors.
        // No sync manager is set here, so no completion signal is sent.
        mLeads = new ArrayList<>();
        mLeads.add(lead);
    }

    public DeleteLeadCallback(RequestParams params, List<Lead> leadList, SyncManagerCallback syncManagerCallback) {
        mLeads = leadList;
        mParams = params;
        mSyncManagerCallback = syncManagerCallback;
    }

    @Override
    public void success(List<Long> ids, Response response) {
        // Rows are matched on the local lead ids held here, not on the ids the server returns.
        for (int i = 0; i < mLeads.size(); i++) {
            String leadId = String.valueOf(mLeads.get(i).getId());
            AppgradeDatabase.mSqliteDatabase.delete("lead",
                    "_id = ? AND event_slug = ?",
                    new String[]{leadId, mParams.eventSlug});

            // A lead's attachments are found by mode "lead" together with the lead's local id
            // stored in the link column.
            AppgradeDatabase.mSqliteDatabase.delete("attachment",
                    "mode = ? AND link = ? AND event_slug = ?",
                    new String[]{"lead", leadId, mParams.eventSlug});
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
