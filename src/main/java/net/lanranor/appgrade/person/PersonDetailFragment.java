/*
 * Shows a person's detail cells and, for a participant, adds a list of busy slots read from the
 * local agenda table. addDetails adds a company/job cell, draws the agenda already stored, then
 * asks the server for a fresh schedule. ParticipantScheduleCallback's broadcast makes showAgenda
 * redraw, but only while the receiver is registered, between onResume and onPause. mAgenda keeps
 * the agenda cells so that each redraw can first remove the previous ones from mCells.
 */
package net.lanranor.appgrade.person;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.lanranor.R;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.get.ParticipantScheduleCallback;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.EntityDetailFragment;
import net.lanranor.util.ResourceManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** A person's detail: company and job, and for a participant the agenda the server sends. */
public class PersonDetailFragment extends EntityDetailFragment {
    /**
     * Agenda cells now in mCells; showAgenda removes and clears them before each redraw.
     */
    private final List<View> mAgenda = new ArrayList<>();

    /**
     * Redraws only when the broadcast's person_id equals this entity's id, so a broadcast for
     * another person, or one without the extra (read as 0), is ignored.
     */
    private final BroadcastReceiver mAgendaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getLongExtra("person_id", 0) == mEntity.getId()) showAgenda();
        }
    };

    public static PersonDetailFragment newInstance(long id, String eventSlug) {
        return withId(new PersonDetailFragment(), id, eventSlug);
    }

    @Override
    protected String entityName() {
        return "person";
    }

    @Override
    protected void addDetails(Cursor row) {
        String company = row.getString(row.getColumnIndexOrThrow("company_name"));
        String job = row.getString(row.getColumnIndexOrThrow("job_title"));
        // A cell is added when either field is non-empty, and the empty one becomes "" so a null
        // column never reaches the cell; company "X" with no job gives the cell ("X", "").
        if (!TextUtils.isEmpty(company) || !TextUtils.isEmpty(job)) {
            addCell(TextUtils.isEmpty(company) ? "" : company, TextUtils.isEmpty(job) ? "" : job, null);
        }
        // For a participant, the stored agenda is drawn at once and a fresh one is requested;
        // nothing is requested when getRequestParamsForUser returns null.
        if ("participant".equals(row.getString(row.getColumnIndexOrThrow("type")))) {
            showAgenda();
            RequestParams params = RequestsManager.getRequestParamsForUser("", mEntity.getEventSlug());
            if (params != null) {
                params.request.responseParticipantSchedule(mEntity.getId(), params.source, new ParticipantScheduleCallback(params, mEntity.getId()));
            }
        }
        super.addDetails(row);
    }

    private void showAgenda() {
        // Dropping the previous agenda cells first keeps repeated redraws from stacking duplicate
        // rows.
        for (View cell : mAgenda) mCells.removeView(cell);
        mAgenda.clear();
        SimpleDateFormat format = new SimpleDateFormat(ResourceManager.getString(R.string.date_format_complete), Locale.getDefault());
        // try-with-resources closes the cursor even if a column lookup throws.
        try (Cursor cursor = AppgradeDatabase.getInstance().retrieveParticipantAgenda(mEntity.getId(), mEntity.getEventSlug())) {
            while (cursor.moveToNext()) {
                // The columns hold seconds; times 1000 gives the milliseconds
                // SimpleDateFormat.format expects, so 1700000000 becomes 1700000000000.
                long start = cursor.getLong(cursor.getColumnIndexOrThrow("startdate")) * 1000;
                long end = cursor.getLong(cursor.getColumnIndexOrThrow("enddate")) * 1000;
                mAgenda.add(addCell(ResourceManager.getString(R.string.participant_busy), format.format(start) + " - " + format.format(end), null));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so a schedule broadcast that arrives while
        // the fragment is paused is not drawn by this receiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mAgendaReceiver,
                new IntentFilter(ParticipantScheduleCallback.PARTICIPANT_CALENDAR_BROADCAST));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mAgendaReceiver);
        super.onPause();
    }
}
