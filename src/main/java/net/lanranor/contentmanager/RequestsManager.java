/*
 * Builds request parameters and sends the app's one-off requests. getRequestParams is the shared
 * entry point: it gets a client from RestManager and reads the stored stamp for the kind. One-off
 * writes pass an empty type, which gives them stamp 0 and skips the stamp lookup. Results reach
 * screens as local broadcasts through BroadcastCallback. Blacklist changes are handed to
 * BlacklistManager, and some actions start a ContentManager sync instead of a direct request.
 */
package net.lanranor.contentmanager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.callback.head.BookmarkCountCallback;
import net.lanranor.contentmanager.callback.post.UploadImageCallback;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateEntry;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateFeedback;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateReport;
import net.lanranor.contentmanager.callback.post.jsonbody.NewPerson;
import net.lanranor.database.table.UpdateDatabaseManager;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.model.Blacklist;
import net.lanranor.model.Entity;
import net.lanranor.model.Person;
import net.lanranor.model.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/** Sends the app's one-off requests and broadcasts each result to the screen that waits for it. */
public class RequestsManager {
    /**
     * Passed to every client this class asks RestManager to build.
     */
    public static final int TIMEOUT = 60;

    /** Params of a content request of the event, paged or not. */
    public static RequestParams getRequestParams(String type, String eventSlug, boolean hasPagination) {
        RequestParams params = new RequestParams(RestManager.createRalfClient(eventSlug, TIMEOUT), hasPagination);
        params.type = type;
        params.eventSlug = eventSlug;
        // An empty type skips the database read and gives stamp 0, e.g. for feedback or report
        // posts that sync nothing.
        params.lastUpdate = TextUtils.isEmpty(type) ? 0 : UpdateDatabaseManager.retrieveLastUpdateForEntityOrType(type, eventSlug);
        // Starts equal to the sent stamp, so callbacks have a value even before any response sets
        // it.
        params.responseLastUpdate = params.lastUpdate;
        return params;
    }

    /** Params for a request of the logged-in user; null when nobody is logged in to the event. */
    public static RequestParams getRequestParamsForUser(String type, String eventSlug) {
        // Checked before any client is built, so no request params exist for a logged-out event.
        if (!User.isLoggedIn(eventSlug)) return null;
        RequestParams params = getRequestParams(type, eventSlug, false);
        params.userId = User.getUserId(eventSlug);
        return params;
    }

    public static RequestParams getPassportRequestParamsForUser() {
        // The empty type means stamp 0, and the result is null when nobody is logged in to the
        // current event.
        return getRequestParamsForUser("", AppgradeApplication.getCurrentEventSlug());
    }

    /** The blacklist's local row is already written: the sync chain sends what is pending. */
    public static void createBlacklist(Blacklist blacklist) {
        // The local row is already written, so BlacklistManager's sync sends whatever is pending
        // for the event.
        BlacklistManager.Companion.init(blacklist.getEventSlug()).syncBlacklist();
    }

    public static void updateBlacklist(Blacklist blacklist) {
        // Create, update and delete all run the same pending-row sync.
        createBlacklist(blacklist);
    }

    public static void deleteBlacklist(Blacklist blacklist) {
        createBlacklist(blacklist);
    }

    public static void blockUser(BaseActivity activity, String personId) {
        Person blocker = new Person();
        blocker.setEventSlug(AppgradeApplication.getCurrentEventSlug());
        // The blocking person carries only the current event. The blocked person's id is passed as
        // the target of the blacklist action.
        BlacklistManager.Companion.saveActionAsync(blocker, Person.ENTITY, personId, 1);
    }

    /** The person's links come with the event's hyperlinks. */
    public static void getPersonHyperlinks(long personId, String eventSlug) {
        // Runs the paged sync of every hyperlink of the event from its stored stamp.
        new ContentManager(eventSlug).updateEntity("hyperlink");
    }

    /** Asks for the like, comment and RSVP counts of a list row's entity. */
    public static void getBookmarkCount(Entity item, int position) {
        // The item's own event is used when it has one, otherwise the current event.
        RequestParams params = getRequestParams(item.getEntity(), item.getEventSlug() != null ? item.getEventSlug() : AppgradeApplication.getCurrentEventSlug(), false);
        // The id and list position go to the callback, so the counts can be matched back to their
        // row.
        params.request.bookmarkCount(item.getEntity(), item.getId(), params.source, new BookmarkCountCallback(params, item.getId(), position));
    }

    public static void createFeedback(CreateFeedback feedback) {
        RequestParams params = getRequestParams("", AppgradeApplication.getCurrentEventSlug(), false);
        // The screen listens for this action and reads the status extra, true on success and false
        // on failure.
        params.request.createFeedback(feedback, params.source, new BroadcastCallback("send_feedback_broadcast", "send_feedback_status"));
    }

    public static void createReport(CreateReport report) {
        RequestParams params = getRequestParams("", AppgradeApplication.getCurrentEventSlug(), false);
        params.request.createReport(report, params.source, new BroadcastCallback("send_report_broadcast", "send_report_status"));
    }

    public static void createOrUpdatePerson(NewPerson person) {
        RequestParams params = getRequestParams("", AppgradeApplication.getCurrentEventSlug(), false);
        // The author's user id goes in the path.
        params.request.createOrUpdatePerson(User.getUserId(), person, params.source, new BroadcastCallback("PERSON_POST_BROADCAST", "success"));
    }

    /** Posts to the timeline, then syncs the entries so the post shows. */
    public static void postTimeline(String info, String image, String thumbnail) {
        final String eventSlug = AppgradeApplication.getCurrentEventSlug();
        CreateEntry entry = new CreateEntry();
        entry.info = info;
        entry.image = image;
        entry.thumbnail = thumbnail;
        RequestParams params = getRequestParams("", eventSlug, false);
        params.request.postTimeline(entry, params.source, new BroadcastCallback("TIMELINE_POST_BROADCAST", "SUCCESS") {
            @Override
            public void success(List<Long> ids, Response response) {
                // Broadcasts first, so the screen hears of the post before the entry sync starts.
                super.success(ids, response);
                // "entry" is a paged kind synced from its stored stamp, so only what changed since
                // the last sync is fetched.
                new ContentManager(eventSlug).updateEntity("entry");
            }
        });
    }

    public static void uploadImage(Bitmap bitmap) {
        RequestParams params = getRequestParams("", AppgradeApplication.getCurrentEventSlug(), false);
        try {
            // The image is written to a temporary file in the app's cache, since the multipart
            // part must be a file.
            File file = File.createTempFile("upload", ".jpg", AppgradeApplication.getContext().getCacheDir());
            // The stream is closed before the upload starts, so the file is complete when it is
            // sent.
            try (FileOutputStream out = new FileOutputStream(file)) {
                // JPEG at quality 90, matching the "image/jpeg" type given to the TypedFile.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            params.request.uploadImage(new TypedFile("image/jpeg", file), params.source, new UploadImageCallback(bitmap));
        } catch (IOException e) {
            // A write failure is reported through the same callback type, so the screen handles it
            // like a network error.
            new UploadImageCallback(bitmap).failure(RetrofitError.unexpectedError("", e));
        }
    }

    /** Broadcasts whether the request succeeded, under the extra its screen reads. */
    private static class BroadcastCallback implements Callback<List<Long>> {
        /**
         * The action to broadcast and the extra name under which the status goes. Each screen has
         * its own pair.
         */
        private final String mAction, mStatusExtra;

        BroadcastCallback(String action, String statusExtra) {
            mAction = action;
            mStatusExtra = statusExtra;
        }

        private void send(boolean success) {
            Intent intent = new Intent(mAction);
            intent.putExtra(mStatusExtra, success);
            LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
        }

        @Override
        public void success(List<Long> ids, Response response) {
            // The returned ids are dropped; only the outcome is passed on.
            send(true);
        }

        @Override
        public void failure(RetrofitError error) {
            send(false);
        }
    }
}
