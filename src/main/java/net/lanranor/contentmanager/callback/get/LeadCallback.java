/*
 * Downloads leads for a user page by page and stores them through the insertion manager under the
 * event slug. On every ending it adds a LEAD_REQUEST_DONE broadcast after the shared REQUEST_DONE.
 */
package net.lanranor.contentmanager.callback.get;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawLead;
import net.lanranor.database.model.ralf.RequestJson;

public class LeadCallback extends GenericCallback<RawLead> {

    public static final String REQUEST_ACTION = "LEAD_REQUEST_DONE";

    public LeadCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void getPage() {
        // Leads are requested by user id with no type or language. The saved timestamp therefore
        // depends on whatever type mParams carries.
        mParams.request.responseLead(mParams.userId, mParams.lastUpdate, mParams.source, mParams.page, mParams.rpp, this);
    }

    @Override
    protected void saveData(RequestJson<RawLead> requestJson) {
        InsertionContentManager.INSTANCE.manageLead(requestJson, mParams.eventSlug);
    }

    @Override
    void sendFinishedStatus() {
        // REQUEST_DONE goes out first, then REQUEST_ACTION, on normal ends, error replies and
        // failures alike.
        super.sendFinishedStatus();
        Intent messageIntent = new Intent(REQUEST_ACTION);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(messageIntent);
    }
}
