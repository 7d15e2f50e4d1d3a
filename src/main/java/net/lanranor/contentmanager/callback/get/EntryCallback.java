/*
 * Fetches entries page by page and stores each page through the insertion manager under the event
 * slug. When the request completes normally, it announces the change with its own "update_entry"
 * broadcast in place of the generic typed update.
 */
package net.lanranor.contentmanager.callback.get;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawEntry;
import net.lanranor.database.model.ralf.RequestJson;

public class EntryCallback extends GenericCallback<RawEntry> {

    public EntryCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void getPage() {
        // Type, last update, language and source are passed unchanged on every page; only page
        // changes between calls.
        mParams.request.responseEntry(mParams.type, mParams.lastUpdate,
                mParams.language, mParams.source, mParams.page, mParams.rpp, this);
    }

    @Override
    protected void saveData(RequestJson<RawEntry> responseRequestJson) {
        InsertionContentManager.INSTANCE.manageEntries(responseRequestJson, mParams.eventSlug);
    }

    @Override
    void sendMessage() {
        Intent messageIntent = new Intent("update_entry");
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(messageIntent);
        sendFinishedStatus();
    }
}
