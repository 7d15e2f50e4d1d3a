/*
 * Stores the downloaded menu for the event from a single reply, with no paging. It adds a
 * "menu_broadcast" after the shared REQUEST_DONE when the request ends.
 */
package net.lanranor.contentmanager.callback.get;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawMenu;
import net.lanranor.database.model.ralf.RequestJson;

public class MenuCallback extends GenericCallback<RawMenu> {

    public MenuCallback(RequestParams params) {
        super(params);
    }

    /**
     * No request is issued here, so pagination and timeout retries send nothing for menus.
     */
    @Override
    protected void getPage() {

    }

    @Override
    protected void saveData(RequestJson<RawMenu> responseRequestJson) {
        InsertionContentManager.INSTANCE.manageMenu(responseRequestJson, mParams.eventSlug);
    }

    @Override
    protected void sendFinishedStatus() {
        // The base broadcast goes first, then "menu_broadcast".
        super.sendFinishedStatus();

        Intent messageIntent = new Intent("menu_broadcast");
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(messageIntent);

    }
}
