/*
 * Stores the event's configuration from a single reply, with no paging. When the request ends, it
 * reconfigures the application and then sends REQUEST_DONE and CONFIG_BROADCAST.
 */
package net.lanranor.contentmanager.callback.get;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawConfig;
import net.lanranor.database.model.ralf.RequestJson;

public class MetaCallback extends GenericCallback<RawConfig> {

    public static final String CONFIG_BROADCAST = "config_broadcast";

    public MetaCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void getPage() {
    }

    @Override
    protected void saveData(RequestJson<RawConfig> requestJson) {
        InsertionContentManager.INSTANCE.manageMeta(requestJson, mParams.eventSlug);
    }

    @Override
    protected void sendFinishedStatus() {
        // reconfigure runs before either broadcast goes out, and it also runs on error replies and
        // failures, not only after new data was saved.
        AppgradeApplication.reconfigure();
        super.sendFinishedStatus();
        Intent configMessageIntent = new Intent(CONFIG_BROADCAST);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(configMessageIntent);
    }
}
