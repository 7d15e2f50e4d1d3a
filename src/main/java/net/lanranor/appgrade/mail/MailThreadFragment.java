/*
 * Shows one mail thread as a column of cells that update rebuilds from the database. The thread is
 * found by the id in the arguments and the unified-login event slug. Opening the thread records a
 * read action. The meeting buttons post a reply through the request layer, and the result comes
 * back as a local broadcast. The receiver, registered in onCreate and released in onDestroy, then
 * either closes the thread or rebuilds it.
 */
package net.lanranor.appgrade.mail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.calendar.CalendarFragment;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.delete.DeleteAppointmentCallback;
import net.lanranor.contentmanager.callback.post.ReplyMeetingCallback;
import net.lanranor.contentmanager.callback.post.jsonbody.MeetingResponse;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.Mail;
import net.lanranor.model.User;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Button;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * A thread's messages in order, each with its sender. A meeting request to the user can be
 * accepted or declined; an accepted meeting can be removed. Opening the thread marks it read.
 */
public class MailThreadFragment extends ContentFragment {
    private long mThreadId;
    private String mEventSlug;
    private LinearLayout mMessages;

    private final BroadcastReceiver mReplyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When keepUntilResumed returns true, it is given this same call as a lambda and this
            // call stops; the dialog and view work below run only in a call that gets past it.
            if (keepUntilResumed(() -> onReceive(context, intent))) return;
            getBaseActivity().dismissProgressDialog();
            // A removed appointment closes its thread.
            if (intent.getBooleanExtra(DeleteAppointmentCallback.DELETE_APPOINTMENT_STATUS, false)) {
                getBaseActivity().getSupportFragmentManager().popBackStack();
            } else {
                update();
            }
        }
    };

    public static MailThreadFragment newInstance(long threadId) {
        MailThreadFragment fragment = new MailThreadFragment();
        Bundle args = new Bundle();
        // Stored under "objectId", the key that onCreate reads back.
        args.putLong("objectId", threadId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mThreadId = getArguments().getLong("objectId");
        mEventSlug = AppgradeApplication.getEventSlugWithUnifiedLogin();
        Mail thread = Mail.retrieveData(mThreadId);
        mEntity = thread;
        // The stamp is whole seconds since the epoch plus one; for example, a clock of 12_345 ms
        // gives "13".
        BookmarkManager.saveActionAsync(thread, "read", 1, String.valueOf(System.currentTimeMillis() / 1000 + 1));
        // An answer is heard as long as the thread lives, and handled once it shows again.
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(getActivity());
        // One receiver is registered under two filters. Both actions reach the same onReceive,
        // which tells them apart by the delete-status extra.
        broadcasts.registerReceiver(mReplyReceiver, new IntentFilter(ReplyMeetingCallback.SEND_MEETING_RESPONSE_BROADCAST));
        broadcasts.registerReceiver(mReplyReceiver, new IntentFilter(DeleteAppointmentCallback.DELETE_APPOINTMENT_BROADCAST));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mail_thread, container, false);
        mMessages = view.findViewById(R.id.mail_messages);
        update();
        return view;
    }

    @Override
    protected void update() {
        // The receiver can call update before onCreateView has set mMessages; in that case nothing
        // is drawn.
        if (mMessages == null) return;
        // Each call rebuilds the whole column, buttons included, so repeated updates never stack
        // duplicate cells.
        mMessages.removeAllViews();
        SimpleDateFormat format = new SimpleDateFormat(ResourceManager.getString(R.string.date_format_complete), Locale.getDefault());
        List<Mail> thread = Mail.retrieveThread(mThreadId, mEventSlug);
        boolean answered = false;
        for (Mail mail : thread) {
            View cell = LayoutInflater.from(getActivity()).inflate(R.layout.cell_info, mMessages, false);
            // When the person or the name is missing, the sender is blank and the title reads " ·
            // " followed by the date.
            String sender = mail.getPerson() != null && mail.getPerson().getName() != null ? mail.getPerson().getName() : "";
            ((TextView) cell.findViewById(R.id.cell_title)).setText(sender + " · " + format.format(mail.getCreatedDate()));
            ((TextView) cell.findViewById(R.id.cell_description)).setText(text(mail));
            mMessages.addView(cell);
            // A meeting-response message anywhere in the thread, whoever sent it, counts as an
            // answer.
            answered |= Mail.TYPE_MEETING_RESPONSE.equals(mail.getType());
        }
        // Only the first message decides whether meeting buttons appear; an empty thread gets
        // none.
        Mail first = thread.isEmpty() ? null : thread.get(0);
        if (first != null && Mail.TYPE_MEETING.equals(first.getType())) {
            Mail response = Mail.retrieveMeetingResponse(mThreadId, User.getParticipantId(mEventSlug));
            // The meeting counts as accepted when the meeting itself is confirmed or when the
            // user's own response, found by participant id, is confirmed.
            boolean accepted = first.getStatus() == Mail.STATUS_CONFIRMED || (response != null && response.getStatus() == Mail.STATUS_CONFIRMED);
            // Accept and Decline appear only for a meeting the user received that is still pending
            // and has no response in the thread. Example: a pending meeting that has a declined
            // reply shows no buttons at all.
            if (!first.isSender() && !answered && first.getStatus() == Mail.STATUS_PENDING) {
                addAction(R.string.meeting_accept, v -> reply(first, Mail.STATUS_CONFIRMED));
                addAction(R.string.meeting_decline, v -> reply(first, Mail.STATUS_DECLINED));
            } else if (accepted) {
                // A confirmed deletion comes back as the delete broadcast, which pops this thread
                // off the back stack.
                addAction(R.string.delete, v -> CalendarFragment.askToDeleteAppointment(getActivity(), mThreadId));
            }
        }
    }

    /**
     * A response message shows "accepted" only when its status is confirmed; any other status
     * reads as "declined". Other messages show their info, or their name when the info is null.
     */
    private String text(Mail mail) {
        if (Mail.TYPE_MEETING_RESPONSE.equals(mail.getType())) {
            return ResourceManager.getString(mail.getStatus() == Mail.STATUS_CONFIRMED ? R.string.meeting_accepted : R.string.meeting_declined);
        }
        return mail.getInfo() != null ? mail.getInfo() : mail.getName();
    }

    private void addAction(int text, View.OnClickListener listener) {
        // The cell is inflated against the column without attaching, so it gets the column's
        // layout params; addView then attaches it.
        View cell = LayoutInflater.from(getActivity()).inflate(R.layout.cell_button, mMessages, false);
        Button button = cell.findViewById(R.id.button_detail);
        button.setText(ResourceManager.getString(text));
        button.setOnClickListener(listener);
        mMessages.addView(cell);
    }

    private void reply(Mail meeting, int status) {
        // Without request params, no reply is sent and no progress dialog appears.
        RequestParams params = RequestsManager.getRequestParamsForUser("", mEventSlug);
        if (params == null) return;
        MeetingResponse response = new MeetingResponse();
        // The reply points at the thread, comes from the user's participant id and goes to the
        // person who sent the meeting.
        response.parent = mThreadId;
        response.status = status;
        response.from_person = User.getParticipantId(mEventSlug);
        response.person = meeting.getFromPerson();
        // The dialog stays up until the receiver gets the callback's broadcast and dismisses it.
        getBaseActivity().showProgressDialog(ResourceManager.getString(R.string.report_form_send_loading));
        params.request.replyMeeting(params.userId, response, params.source, new ReplyMeetingCallback(params, response));
    }

    @Override
    public void onDestroy() {
        // A single unregister covers both filters, because both were registered for the same
        // receiver.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReplyReceiver);
        super.onDestroy();
    }
}
