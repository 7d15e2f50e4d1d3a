/*
 * Base class for paged download callbacks. Each reply's content is saved by the subclass, and the
 * server's last_update is kept in the shared RequestParams. The callback then either requests the
 * next page or finishes. Finishing stores the timestamp for the request type and broadcasts an
 * update followed by REQUEST_DONE. Subclasses supply getPage and saveData and may override both
 * broadcast hooks. Page number, retry flag and timestamp are changed on the same RequestParams
 * object across pages.
 */
package net.lanranor.contentmanager.callback.get;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.net.SocketTimeoutException;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.database.table.UpdateDatabaseManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class GenericCallback<T> implements Callback<RequestJson<T>> {

    public static final String KEY_TYPE_EXTRA = "net.lanranor.genericCallback.type";
    private static final int NOT_FOUND = 404;
    protected RequestParams mParams;

    public GenericCallback(RequestParams params) {
        mParams = params;
    }

    @Override
    public void success(RequestJson<T> requestJson, Response response) {
        // A null body returns without saving or broadcasting anything.
        if (requestJson == null) {
            return;
        }
        if (requestJson.content != null) {
            // A zero last_update counts as absent and keeps the earlier value. For example, pages
            // returning 170, 0, 185 leave 185.
            if (requestJson.last_update != 0) {
                mParams.responseLastUpdate = requestJson.last_update;
            }
            saveData(requestJson);

            // With pagination, each page with content fetches the next one. The chain ends on a
            // reply with errors, a 404, or another failure.
            if (mParams.hasPagination) {
                getNextPage();
            } else {
                finishRequest();
            }
        } else if (requestJson.errors != null) {
            // Here the timestamp is taken only if no earlier page supplied one, so a value from a
            // content page wins.
            if (mParams.responseLastUpdate == 0 && requestJson.last_update != 0) {
                mParams.responseLastUpdate = requestJson.last_update;
            }
            // Error replies save the timestamp and tell listeners the request ended.
            saveLastUpdate();
            sendFinishedStatus();
        }
    }

    /**
     * On a normal end the timestamp is saved first, then the update message goes out, and that
     * message in turn sends the finished status.
     */
    private void finishRequest() {
        saveLastUpdate();
        sendMessage();
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        if (isErrorSocketTimeoutException(retrofitError)) {
            // A timeout retries the current page once, and only when paginated; otherwise the
            // request ends with a finished status.
            retryRequest();
        } else if (isErrorNotFound(retrofitError)) {
            // A 404 is treated as a normal end: the timestamp is saved and the update message is
            // sent.
            finishRequest();
        } else {
            sendFinishedStatus();
        }
    }

    private boolean isErrorNotFound(RetrofitError retrofitError) {
        // This needs an HTTP response, so network errors without one are never treated as 404.
        return retrofitError.getResponse() != null && retrofitError.getResponse().getStatus() == NOT_FOUND;
    }

    private void retryRequest() {
        // isRequestFirstTry is set false here and this class does not reset it, so a paged request
        // chain gets one retry in total, not one per page.
        if (mParams.hasPagination && mParams.isRequestFirstTry) {
            mParams.isRequestFirstTry = false;
            getPage();
        } else {
            sendFinishedStatus();
        }
    }

    private boolean isErrorSocketTimeoutException(RetrofitError retrofitError) {
        // The exact class is compared, so subclasses of SocketTimeoutException are not treated as
        // timeouts.
        return retrofitError.getCause() != null && retrofitError.getCause().getClass().equals(SocketTimeoutException.class);
    }

    protected void getNextPage() {
        // The page number is advanced in place before the request. For example, page 1 becomes 2,
        // then getPage sends it.
        mParams.page = mParams.page + 1;
        getPage();
    }

    private void saveLastUpdate() {
        // With an empty or null type, no timestamp is stored and responseLastUpdate stays only in
        // memory.
        if (!TextUtils.isEmpty(mParams.type)) {
            UpdateDatabaseManager.updateLastUpdateForEntityOrType(mParams.type, mParams.responseLastUpdate, mParams.eventSlug);
        }
    }

    /**
     * Package-private hook that subclasses extend or replace to send their own completion
     * broadcasts.
     */
    void sendFinishedStatus() {
        Intent messageIntent = new Intent("REQUEST_DONE");
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(messageIntent);
    }

    protected abstract void getPage();

    protected abstract void saveData(RequestJson<T> responseRequestJson);

    void sendMessage() {
        Intent messageIntent = new Intent("update");
        // The type extra tells receivers which content type was refreshed.
        messageIntent.putExtra(KEY_TYPE_EXTRA, mParams.type);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(messageIntent);
        sendFinishedStatus();
    }
}
