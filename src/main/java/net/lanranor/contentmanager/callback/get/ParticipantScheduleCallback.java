/*
 * Loads one person's schedule for the current event, mirrors it into the participant_agenda table
 * and broadcasts the person id with a finished flag. A successful response first wipes that
 * person's rows for the event, then inserts only the confirmed entries. The table therefore holds
 * just the latest confirmed answer.
 */
package net.lanranor.contentmanager.callback.get;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Calendar;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawMail;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.model.Mail;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ParticipantScheduleCallback implements Callback<RequestJson<RawMail>> {

	private RequestParams mParams;
	private long mPersonId;

	public static final String PARTICIPANT_CALENDAR_BROADCAST = "participant_agenda_finish";
	public static final String PARTICIPANT_CALENDAR_PERSON_ID = "person_id";
	public static final String PARTICIPANT_CALENDAR_STATUS = "status";

	public ParticipantScheduleCallback(RequestParams requestParams, long personId) {
		mPersonId = personId;
		mParams = requestParams;
	}

	@Override
	public void failure(RetrofitError error) {
		// A 404 still reports true, but since deleteAgenda is not called on failure, rows stored
		// earlier stay in place. Any other failure reports false, including one with no HTTP
		// response.
		if (error.getResponse() != null && error.getResponse().getStatus() == 404) {
			sendFinishedStatus(true);
		} else {
			sendFinishedStatus(false);
		}
	}

	@Override
	public void success(RequestJson<RawMail> response, Response httpResponse) {
		// Clearing runs before the null or empty check, so a missing or empty content list leaves
		// this person with no rows for the event while still reporting true.
		deleteAgenda();
		if (response.content != null && response.content.size() > 0) {
			List<RawMail> content = response.content;

			for (RawMail mail : content) {
				// Only confirmed entries are stored; others are dropped.
				if (mail.getStatus() == Mail.STATUS_CONFIRMED) {
					ContentValues values = new ContentValues();
					values.put("event_slug", mParams.eventSlug);
					values.put("startdate", mail.getStartTime());

					values.put("enddate", mail.getEndTime());
					// recorddate is in seconds.
					values.put("recorddate", Calendar.getInstance().getTimeInMillis() / 1000);
					values.put("name", "");
					// _id is left to SQLite, so every entry gets its own row.
					values.put("person_id", mPersonId);
					AppgradeDatabase.mSqliteDatabase.insertWithOnConflict("participant_agenda", null, values, SQLiteDatabase.CONFLICT_REPLACE);
				}
			}

		}
		// Reached whether or not any entry was confirmed.
		sendFinishedStatus(true);
	}

	private void sendFinishedStatus(boolean status) {
		Intent intent = new Intent(PARTICIPANT_CALENDAR_BROADCAST);
		intent.putExtra(PARTICIPANT_CALENDAR_PERSON_ID, mPersonId);
		intent.putExtra(PARTICIPANT_CALENDAR_STATUS, status);
		LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
	}

	private void deleteAgenda() {
		// Only rows matching both this person and the current event slug are removed, so agendas
		// for other events remain.
		AppgradeDatabase.mSqliteDatabase.delete("participant_agenda", "person_id = ? AND event_slug = ?", new String[] { String.valueOf(mPersonId), mParams.eventSlug });
	}

}
