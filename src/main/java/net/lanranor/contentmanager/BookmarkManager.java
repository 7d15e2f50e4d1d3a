/*
 * Records a mark in the local bookmark table and in the entity's in-memory map, then sends it to
 * the server. saveActionAsync looks up an existing row by entity name, id, type, person and event
 * slug, then updates it or inserts a new one. The returned Bookmark is built from the same values.
 * send deletes the server copy of an inactive mark that has a server id, or creates an active mark
 * and, on success, stores the returned id and sets sync to 1.
 */
package net.lanranor.contentmanager;

import android.content.ContentValues;
import android.database.Cursor;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.callback.delete.DeleteBookmarkSyncCallback;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawBookmark;
import net.lanranor.model.AsyncEntity;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Entity;
import net.lanranor.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Keeps the user's marks (favorite, like, rsvp, alarm, rating, poll …): the local row and the
 * entity's bookmark map change at once, then the server is told when someone is logged in.
 */
public class BookmarkManager {

    /**
     * Passes a null value, so a value already stored is left as it is.
     */
    public static Bookmark saveActionAsync(Entity entity, String type, int active) {
        return saveActionAsync(entity, type, active, null);
    }

    /** value: a rating or poll answer; null keeps the one stored. */
    public static Bookmark saveActionAsync(Entity entity, String type, int active, String value) {
        // An entity with no event slug falls back to the current event.
        String eventSlug = entity.getEventSlug() != null ? entity.getEventSlug() : AppgradeApplication.getCurrentEventSlug();
        // The participant id for that event is stored as the mark's owner.
        long fromPerson = User.getParticipantId(eventSlug);
        AppgradeDatabase.getInstance();
        ContentValues values = new ContentValues();
        values.put("active", active);
        // sync 0 means not yet confirmed by the server; the create success handler sets it to 1.
        values.put("sync", 0);
        // Stored in seconds, so 1700000000123 ms becomes 1700000000.
        values.put("pub_date", System.currentTimeMillis() / 1000);
        if (value != null) values.put("value", value);
        // The order matches the five ? placeholders in where.
        String[] key = {entity.getEntity(), String.valueOf(entity.getId()), type, String.valueOf(fromPerson), eventSlug};
        // A lead's marks are its team's: one row, whoever of the team made it.
        String where = "mode = ? AND link = ? AND type = ? AND (from_person = ? OR mode = 'lead') AND event_slug = ?";
        // id 0 means no row matched; ralfId stays 0 for a row with no server id yet.
        long id = 0, ralfId = 0;
        try (Cursor cursor = AppgradeDatabase.mSqliteDatabase.query("bookmark", new String[]{"_id", "ralf_id"}, where, key, null, null, null)) {
            // If several rows match, only the first is used.
            if (cursor.moveToFirst()) {
                id = cursor.getLong(0);
                ralfId = cursor.getLong(1);
            }
        }
        // An existing row keeps its key columns; only active, sync, pub_date and, when given,
        // value change.
        if (id > 0) {
            AppgradeDatabase.mSqliteDatabase.update("bookmark", values, "_id = ?", new String[]{String.valueOf(id)});
        } else {
            values.put("mode", entity.getEntity());
            values.put("link", entity.getId());
            values.put("type", type);
            values.put("from_person", fromPerson);
            values.put("event_slug", eventSlug);
            // insert returns the new row id, or -1 on error, and that value becomes the bookmark's
            // id.
            id = AppgradeDatabase.mSqliteDatabase.insert("bookmark", null, values);
        }

        Bookmark bookmark = new Bookmark();
        bookmark.setId(id);
        bookmark.setRalfId(ralfId);
        bookmark.setActive(active);
        bookmark.setMode(entity.getEntity());
        bookmark.setLink(String.valueOf(entity.getId()));
        bookmark.setType(type);
        bookmark.setEventSlug(eventSlug);
        // value must be an integer string here: "4" sets 4, while a non-numeric value throws
        // NumberFormatException after the row is already saved.
        if (value != null) bookmark.setValue(Integer.parseInt(value));
        // Replaces any earlier bookmark of the same type in the entity's map.
        entity.getBookmarks().put(type, bookmark);

        // Called after the local save, so the local state changes whether or not the request is
        // sent or succeeds.
        send(entity, type, active, value, id, ralfId, eventSlug);
        return bookmark;
    }

    private static void send(Entity entity, String type, int active, String value, final long id, long ralfId, final String eventSlug) {
        final RequestParams params = RequestsManager.getRequestParamsForUser("", eventSlug);
        // With no request params nothing is sent, and the row stays at sync 0.
        if (params == null) return;
        // A delete is sent only for a mark the server knows (ralfId > 0); a mark that was never
        // synced has nothing to delete. An active value other than 0 or 1 sends nothing.
        if (active == 0 && ralfId > 0) {
            params.request.deleteBookmark(params.userId, Collections.singletonList(ralfId), params.source, new DeleteBookmarkSyncCallback(params));
        } else if (active == 1) {
            RawBookmark raw = new RawBookmark();
            // ralfId is 0 for a mark the server has not yet seen.
            raw.id = ralfId;
            raw.mode = entity.getEntity();
            // An entity kept under a local id goes out under the server's.
            raw.link = entity instanceof AsyncEntity ? ((AsyncEntity) entity).getRalfId() : entity.getId();
            raw.type = type;
            raw.value = value;
            ArrayList<RawBookmark> body = new ArrayList<>(Collections.singletonList(raw));
            params.request.createBookmark(params.userId, body, params.source, new Callback<List<Long>>() {
                @Override
                public void success(List<Long> ids, Response response) {
                    ContentValues synced = new ContentValues();
                    // Only the first returned id is used, matching the one-element body.
                    synced.put("ralf_id", ids.get(0));
                    synced.put("sync", 1);
                    // The local row is found by the id captured when the mark was saved.
                    AppgradeDatabase.mSqliteDatabase.update("bookmark", synced, "_id = ?", new String[]{String.valueOf(id)});
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        }
    }
}
