/*
 * Builds a session's detail cells on top of EntityDetailFragment. addDetails reloads the full
 * session and adds a time cell before the base class's cells. After those come the person links,
 * the RSVP cell, the reminder cell and the questions link. The RSVP count is first read from the
 * local database, then requested from the server, and the server's answer arrives through
 * mCountReceiver. The receiver is registered only when the RSVP cell is shown and is released with
 * the view.
 */
package net.lanranor.appgrade.ongoing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.lanranor.R;
import net.lanranor.appgrade.question.QuestionOnGoingFragment;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.head.BookmarkCountCallback;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.EntityDetailFragment;
import net.lanranor.model.Bookmark;
import net.lanranor.model.OnGoing;
import net.lanranor.model.Person;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.ResourceManager;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A session: time, place, categories and people; its RSVP (while slots last), the reminder ten
 * minutes before, and its questions.
 */
public class OnGoingDetailFragment extends EntityDetailFragment {
    /**
     * Loaded in addDetails, which also assigns it to mEntity.
     */
    private OnGoing mOnGoing;

    /** The server's counts of this session, asked for when it opens. */
    private final BroadcastReceiver mCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A count for another entity is ignored, and so is one that arrives after the view is
            // gone, since showRsvp needs the cells. A missing id extra reads as 0.
            if (intent.getLongExtra("entity_id", 0) != mOnGoing.getId() || getView() == null) return;
            mOnGoing.setRsvpCount(intent.getIntExtra("rsvp_count", 0));
            showRsvp();
        }
    };

    public static OnGoingDetailFragment newInstance(long id, String eventSlug) {
        return withId(new OnGoingDetailFragment(), id, eventSlug);
    }

    @Override
    protected String entityName() {
        return OnGoing.ENTITY;
    }

    private boolean isActive(String type) {
        // A missing bookmark counts as inactive; only an active value of 1 counts as on.
        Bookmark bookmark = mOnGoing.getBookmarks().get(type);
        return bookmark != null && bookmark.getActive() == 1;
    }

    @Override
    protected void addDetails(Cursor row) {
        // The session is reloaded in full by the id and slug of the entity the base class holds.
        mOnGoing = OnGoing.retrieveData(mEntity.getId(), mEntity.getEventSlug());
        mEntity = mOnGoing;
        SimpleDateFormat format = new SimpleDateFormat(ResourceManager.getString(R.string.date_format) + " " + ResourceManager.getString(R.string.time_format), Locale.getDefault());
        SimpleDateFormat time = new SimpleDateFormat(ResourceManager.getString(R.string.time_format), Locale.getDefault());
        // Reads as the start date and time, then the attraction_hour string, then only the end
        // time.
        addCell(format.format(mOnGoing.getStartDate()) + " " + ResourceManager.getString(R.string.attraction_hour) + " " + time.format(mOnGoing.getEndDate()), "", null);
        // The base class's cells follow the time cell.
        super.addDetails(row);
        // try-with-resources closes the cursor even if adding a cell fails.
        try (Cursor persons = AppgradeDatabase.getInstance().retrievePersonsOfOnGoing(mOnGoing.getId(), mOnGoing.getEventSlug())) {
            while (persons.moveToNext()) {
                // The id is captured for each row, so each cell opens its own person.
                final long id = persons.getLong(persons.getColumnIndexOrThrow("_id"));
                addCell(persons.getString(persons.getColumnIndexOrThrow("name")), ResourceManager.getTitle(Person.ENTITY),
                        view -> NavigationManager.INSTANCE.open(getBaseActivity(), Person.ENTITY, id, mOnGoing.getEventSlug()));
            }
        }
        // With RSVP off or 0 slots, there is no RSVP cell and the receiver is never registered.
        if (mOnGoing.isRSVPEnable() && mOnGoing.getSlots() > 0) {
            mOnGoing.setRsvpCount(AppgradeDatabase.getInstance().retrieveBookmarkCount("rsvp", mOnGoing));
            final View rsvp = addCell(ResourceManager.getString(R.string.rsvp), "", view -> toggleRsvp());
            // The id lets showRsvp find this cell's description again later.
            rsvp.setId(R.id.ongoing_detail_rsvp);
            showRsvp();
            LocalBroadcastManager.getInstance(requireContext()).registerReceiver(mCountReceiver, new IntentFilter(BookmarkCountCallback.BROADCAST_BOOKMARK_COUNT));
            // The request is sent only after the receiver is registered, so the server's answer is
            // not missed.
            RequestsManager.getBookmarkCount(mOnGoing, -1);
        }
        final View alarm = addCell(ResourceManager.getString(R.string.alarm_10_minutes), "", null);
        alarm.setId(R.id.ongoing_detail_alarm);
        alarm.setOnClickListener(view -> {
            // A session that has started gets no reminder (Alarm schedules none).
            boolean on = !isActive("alarm") && mOnGoing.getStartDate() > System.currentTimeMillis();
            Alarm.INSTANCE.toggle(mOnGoing, on);
            // The alarm bookmark is replaced in memory with one that matches on. Turning the
            // reminder on for a session that has started stores it as off.
            mOnGoing.getBookmarks().put("alarm", alarmBookmark(on));
            showAlarm();
        });
        showAlarm();
        // The questions link appears only when the row's question_enable column is 1.
        if (row.getInt(row.getColumnIndexOrThrow("question_enable")) == 1) {
            addCell(ResourceManager.getString(R.string.questions), "", view ->
                    getBaseActivity().switchContent(QuestionOnGoingFragment.newInstance(mOnGoing.getId())));
        }
    }

    @Override
    public void onDestroyView() {
        // LocalBroadcastManager ignores a receiver that was never registered, so this also works
        // when the RSVP cell was not shown.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mCountReceiver);
        super.onDestroyView();
    }

    private Bookmark alarmBookmark(boolean active) {
        Bookmark bookmark = new Bookmark();
        bookmark.setType("alarm");
        bookmark.setActive(active ? 1 : 0);
        return bookmark;
    }

    private void showAlarm() {
        ((TextView) mCells.findViewById(R.id.ongoing_detail_alarm).findViewById(R.id.cell_description))
                .setText(ResourceManager.getString(isActive("alarm") ? R.string.reminder_on : R.string.reminder_off));
    }

    /** Takes a slot (or gives it back); a full session takes no more. */
    private void toggleRsvp() {
        boolean take = !isActive("rsvp");
        // Example: with 10 slots and 10 taken, taking does nothing. Giving a slot back is always
        // allowed.
        if (take && mOnGoing.getRsvpCount() >= mOnGoing.getSlots()) return;
        BookmarkManager.saveActionAsync(mOnGoing, "rsvp", take ? 1 : 0);
        // Math.max keeps the count at zero or above; giving back at 0 stays 0.
        mOnGoing.setRsvpCount(Math.max(0, mOnGoing.getRsvpCount() + (take ? 1 : -1)));
        // The stored count is updated as well, so the session shows it the next time it opens,
        // before the server answers.
        AppgradeDatabase.getInstance().updateBookmarkCount("rsvp", mOnGoing, mOnGoing.getRsvpCount());
        showRsvp();
    }

    private void showRsvp() {
        // Example: 10 slots with 9 taken leaves 1 and uses the singular text; with 7 taken it
        // leaves 3 and uses the plural.
        int left = mOnGoing.getSlots() - mOnGoing.getRsvpCount();
        String text = String.format(ResourceManager.getString(left == 1 ? R.string.quantity_rsvp_slots_singular : R.string.quantity_rsvp_slots_plural), left);
        if (isActive("rsvp")) text = ResourceManager.getString(R.string.rsvp_taken) + " · " + text;
        ((TextView) mCells.findViewById(R.id.ongoing_detail_rsvp).findViewById(R.id.cell_description)).setText(text);
    }
}
