/*
 * Stores downloaded bookmarks for the event. Whenever the request ends, it sends
 * BOOKMARK_UPDATE_FINISHED in addition to the shared REQUEST_DONE broadcast.
 */
package net.lanranor.contentmanager.callback.get;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawBookmark;
import net.lanranor.database.model.ralf.RequestJson;

public class BookmarkCallback extends GenericCallback<RawBookmark> {
    public static final String BOOKMARK_UPDATE_FINISHED = "bookmark_updated_finished";

    public BookmarkCallback(RequestParams params) {
        super(params);
    }

    /**
     * No request is issued here. If pagination or a timeout retry calls this, nothing is sent, so
     * the first reply is the only one handled.
     */
    @Override
    protected void getPage() {

    }

    @Override
    protected void saveData(RequestJson<RawBookmark> requestJson) {
        InsertionContentManager.INSTANCE.manageBookmark(requestJson, mParams.eventSlug);
    }

    @Override
    void sendFinishedStatus() {
        // The base runs first, so REQUEST_DONE goes out before the bookmark-specific broadcast.
        super.sendFinishedStatus();
        Intent messageIntent = new Intent(BOOKMARK_UPDATE_FINISHED);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(messageIntent);

    }
}
