/*
 * Reads like, comment and rsvp counts for one entity from response headers, writes each into
 * bookmark_count, and broadcasts the three numbers with the event slug, entity id and position.
 * The response body is ignored. A 404 resets all three stored counts to zero. Other failures write
 * nothing and send no broadcast.
 */
package net.lanranor.contentmanager.callback.head;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.AppgradeDatabase;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

public class BookmarkCountCallback implements Callback<Object> {
	
	private static final String HEADER_COUNT = "ralf-count-";

	private long mEntityId;
	/**
	 * Not used for any lookup; it is only echoed back in the broadcast's position extra.
	 */
	private int mPosition;
	public static final String BROADCAST_BOOKMARK_COUNT = "bookmark_count";
	private RequestParams mParams;

	public BookmarkCountCallback(RequestParams requestParams, Long entityId, int position) {
		// entityId is a boxed Long unboxed here, so passing null throws NullPointerException.
		mEntityId = entityId;
		mPosition = position;
		mParams = requestParams;
	}

	@Override
	public void success(Object body, Response response) {
		int likeCount = 0;
		int commentCount = 0;
		int rsvpCount = 0;

		List<Header> headers = response.getHeaders();
		for (Header header : headers) {
			// The status line comes as a header without a name.
			if (header.getName() == null) continue;
			// Names are lowercased before comparing, so "Ralf-Count-Like" matches too; the value
			// must parse as an int.
			if (header.getName().toLowerCase().equals(HEADER_COUNT + "like")) {
				likeCount = Integer.parseInt(header.getValue());
				// Each count is written as soon as its header is seen. A kind whose header never
				// appears keeps its stored row and reports 0 in the broadcast.
				updateBookmarkCount("like", mParams.type, String.valueOf(mEntityId), likeCount);
			}
			if (header.getName().toLowerCase().equals(HEADER_COUNT + "comment")) {
				commentCount = Integer.parseInt(header.getValue());
				updateBookmarkCount("comment", mParams.type, String.valueOf(mEntityId), commentCount);
			}
			if (header.getName().toLowerCase().equals(HEADER_COUNT + "rsvp")) {
				rsvpCount = Integer.parseInt(header.getValue());
				updateBookmarkCount("rsvp", mParams.type, String.valueOf(mEntityId), rsvpCount);
			}
		}

		// Example: headers like=3 and rsvp=1 with no comment header give two database writes and a
		// broadcast of 3, 0, 1.
		sendFinishedStatus(likeCount, commentCount, rsvpCount);
	}

	@Override
	public void failure(RetrofitError error) {
		if (error.getResponse() != null && error.getResponse().getStatus() == 404) {

			updateBookmarkCount("like", mParams.type, String.valueOf(mEntityId), 0);
			updateBookmarkCount("comment", mParams.type, String.valueOf(mEntityId), 0);
			updateBookmarkCount("rsvp", mParams.type, String.valueOf(mEntityId), 0);
			sendFinishedStatus(0, 0, 0);
		}
	}

	private void sendFinishedStatus(int likeCount, int commentCount, int rsvpCount) {
		Intent intent = new Intent(BROADCAST_BOOKMARK_COUNT);
		intent.putExtra("event_slug", mParams.eventSlug);
		intent.putExtra("entity_id", mEntityId);
		intent.putExtra("like_count", likeCount);
		intent.putExtra("comment_count", commentCount);
		intent.putExtra("rsvp_count", rsvpCount);
		intent.putExtra("position", mPosition);
		LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
	}

	/**
	 * The kind goes to column "type", the request type to "mode", and the entity id as text to
	 * "link". With CONFLICT_REPLACE, a row that clashes on a uniqueness constraint is deleted and
	 * this one inserted, so repeated calls overwrite the count instead of failing.
	 */
	public void updateBookmarkCount(String what, String type, String entityId, int count) {
		ContentValues values = new ContentValues();
		values.put("event_slug", mParams.eventSlug);
		values.put("type", what);// like, comment, rsvp
		values.put("mode", type);
		values.put("link", entityId);
		values.put("count", count);
		AppgradeDatabase.mSqliteDatabase.insertWithOnConflict("bookmark_count", "mode", values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
