/*
 * Builds the agenda rows from one database cursor queried with both the current event and the
 * login event. The rows go to the list base class, and reloadActions names the "update" and
 * appointment-deletion broadcasts that should reload the list. Each row keeps the item's mode as
 * its tag. The tag decides which event slug a click opens with and whether a long press offers
 * deletion. Deletion goes through a confirm dialog to a user-scoped request, whose callback
 * receives the appointment id.
 */
package net.lanranor.appgrade.calendar;

import android.content.Context;
import android.database.Cursor;

import androidx.appcompat.app.AlertDialog;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.delete.DeleteAppointmentCallback;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.SimpleListFragment;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.ResourceManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The user's agenda in time order: favourite sessions and accepted meetings. A session opens its
 * detail; a long press on a meeting offers to delete the appointment.
 */
public class CalendarFragment extends SimpleListFragment {

    @Override
    protected List<Row> load() {
        List<Row> rows = new ArrayList<>();
        // The date and time patterns come from resources, are joined by a space, and are formatted
        // in the device locale.
        SimpleDateFormat format = new SimpleDateFormat(ResourceManager.getString(R.string.date_format) + " " + ResourceManager.getString(R.string.time_format), Locale.getDefault());
        // try-with-resources closes the cursor even if reading a column throws.
        try (Cursor cursor = AppgradeDatabase.getInstance().retrieveAgenda(AppgradeApplication.getCurrentEventSlug(), AppgradeApplication.getEventSlugWithUnifiedLogin())) {
            while (cursor.moveToNext()) {
                // startdate is in seconds and is scaled to milliseconds for formatting; for
                // example, 3600 becomes 3,600,000.
                rows.add(new Row(cursor.getString(cursor.getColumnIndexOrThrow("name")),
                        format.format(cursor.getLong(cursor.getColumnIndexOrThrow("startdate")) * 1000),
                        cursor.getLong(cursor.getColumnIndexOrThrow("_id")), cursor.getString(cursor.getColumnIndexOrThrow("mode"))));
            }
        }
        return rows;
    }

    @Override
    protected String[] reloadActions() {
        return new String[]{"update", DeleteAppointmentCallback.DELETE_APPOINTMENT_BROADCAST};
    }

    @Override
    protected void onRowClick(Row row) {
        // Meetings (mode "mail") open under the unified-login slug, the same one deleteAppointment
        // uses; all other rows open under the current event.
        NavigationManager.INSTANCE.open(getBaseActivity(), (String) row.tag, row.id,
                "mail".equals(row.tag) ? AppgradeApplication.getEventSlugWithUnifiedLogin() : AppgradeApplication.getCurrentEventSlug());
    }

    @Override
    protected void onRowLongClick(final Row row) {
        if ("mail".equals(row.tag)) askToDeleteAppointment(getActivity(), row.id);
    }

    /** Removes an appointment once the user says so. */
    public static void askToDeleteAppointment(Context context, long mailId) {
        new AlertDialog.Builder(context)
                .setMessage(ResourceManager.getString(R.string.appointment_delete))
                .setPositiveButton(ResourceManager.getString(R.string.delete), (dialog, which) -> deleteAppointment(mailId))
                .setNegativeButton(ResourceManager.getString(R.string.cancel), null)
                .show();
    }

    public static void deleteAppointment(long mailId) {
        RequestParams params = RequestsManager.getRequestParamsForUser("", AppgradeApplication.getEventSlugWithUnifiedLogin());
        // With no request parameters for the user, no delete request is sent.
        if (params != null) {
            params.request.deleteAppointment(params.userId, Collections.singletonList(mailId), params.source, new DeleteAppointmentCallback(params, mailId));
        }
    }
}
