/*
 * Records a meeting reply locally once the server has accepted it, and announces the outcome with
 * a local broadcast. On success, the first returned id and the reply sent with the request become
 * a mail row of type meeting_response, which is stored for the request's event; the broadcast then
 * carries that id and the reply's status. On failure nothing is stored and the broadcast carries
 * id 0 with the same status, so receivers tell the two cases apart by the id.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.post.jsonbody.MeetingResponse;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawMail;
import net.lanranor.database.model.ralf.RequestJson;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ReplyMeetingCallback implements Callback<List<Long>> {

    public static final String SEND_MEETING_RESPONSE_BROADCAST = "send_meeting_response_broadcast";

    private MeetingResponse mMeetingResponse;
    private RequestParams mParams;

    public ReplyMeetingCallback(RequestParams params, MeetingResponse meetingResponse) {
        mMeetingResponse = meetingResponse;
        mParams = params;
    }

    @Override
    public void failure(RetrofitError error) {
        sendFinishedStatus(0);
    }

    @Override
    public void success(List<Long> ids, Response response) {
        RawMail mail = new RawMail();
        // The server id serves both as the local id and, as text, as the external id; for example,
        // 42 gives id 42 and ext id "42".
        mail.setId(ids.get(0));
        mail.setExtId(String.valueOf(ids.get(0)));
        mail.setParent(mMeetingResponse.parent);
        mail.setActive(1);
        mail.setType("meeting_response");
        // Seconds since the epoch, with the millisecond remainder dropped: 1,700,000,000,999 ms
        // becomes 1,700,000,000.
        long currentTimestamp = Calendar.getInstance(Locale.getDefault()).getTimeInMillis() / 1000;
        mail.setCreateTime(currentTimestamp);
        mail.setStatus(mMeetingResponse.status);
        mail.setFrom(mMeetingResponse.from_person);
        mail.setPerson(mMeetingResponse.person);
        RequestJson mailJson = InsertionContentManager.INSTANCE.createListItem(mail);
        // Stored before the broadcast below, so a receiver reacting to it can already find the
        // reply.
        InsertionContentManager.INSTANCE.manageMails(mailJson, mParams.eventSlug);
        sendFinishedStatus(ids.get(0));
    }

    private void sendFinishedStatus(long meetingId) {
        Intent intent = new Intent(SEND_MEETING_RESPONSE_BROADCAST);
        intent.putExtra("_id", meetingId);
        intent.putExtra("status", mMeetingResponse.status);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }
}
