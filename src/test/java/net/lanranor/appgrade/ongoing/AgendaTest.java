/*
 * Covers the session agenda: listing and narrowing sessions, favourites, RSVP slot counts,
 * reminders and session questions. openSession and upcoming read the sticky-header list through
 * its adapter, so they see every item and not just those laid out. openSession clicks the wrapped
 * list at the matching position. Server-side RSVPs are set up with markOnServer before start-up.
 * One test inserts a session straight into the local store and binds a row itself to check the
 * slot text.
 */
package net.lanranor.appgrade.ongoing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import net.lanranor.AppTestCase;
import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.question.QuestionOnGoingFragment;
import net.lanranor.appgrade.question.SessionListFragment;
import net.lanranor.notification.AlarmReceiver;
import net.lanranor.util.ResourceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class AgendaTest extends AppTestCase {

    /**
     * Opens the session list and clicks every item whose name matches. The click goes to the
     * wrapped list with the adapter's item id.
     */
    private void openSession(String name) {
        open("ongoing", "talk");
        OnGoingListFragment list = find(OnGoingListFragment.class);
        StickyListHeadersListView view = list.requireView().findViewById(R.id.listView);
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            if (name.equals(((net.lanranor.model.OnGoing) view.getAdapter().getItem(i)).getName())) {
                view.getWrappedList().performItemClick(null, i, view.getAdapter().getItemId(i));
            }
        }
        waitFor(() -> screen() instanceof OnGoingDetailFragment);
    }

    @Test
    public void upcomingAndPastTabsNarrowedByDateAndSearch() {
        startApp();
        open("ongoing", "talk");
        assertTrue(screenTexts().containsAll(Arrays.asList("Upcoming", "Past", "Last year's opening")));
        // Both tabs and a past session are on screen, and the adapter lists the three upcoming
        // sessions in this order.
        assertEquals(Arrays.asList("Opening keynote", "Building offline apps", "Closing panel"), upcoming());

        action(R.id.menu_calendar);
        AlertDialog dates = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the third date in the dialog (position 2), which narrows the list to two sessions.
        dates.getListView().performItemClick(null, 2, 2);
        waitFor(() -> upcoming().equals(Arrays.asList("Opening keynote", "Building offline apps")));

        ((SearchView) optionsMenu(screen()).findItem(R.id.menu_search).getActionView()).setQuery("OFFLINE", false);
        // The search applies on top of the date choice and matches regardless of case.
        waitFor(() -> upcoming().equals(Arrays.asList("Building offline apps")));
    }

    /** The sessions the upcoming tab lists. */
    private java.util.List<String> upcoming() {
        StickyListHeadersListView list = find(OnGoingListFragment.class).requireView().findViewById(R.id.listView);
        java.util.List<String> names = new ArrayList<>();
        // Reads names through the adapter, so items scrolled out of view are included.
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((net.lanranor.model.OnGoing) list.getAdapter().getItem(i)).getName());
        return names;
    }

    @Test
    public void aFavouriteSessionShowsInTheCalendarAndFavourites() {
        login(slug, "carla@lanranor.test", "carla-pass");
        startApp();
        openSession("Closing panel");
        // Marking the session as a favourite from its detail makes it show in the calendar and,
        // without the other sessions, in the favourites.
        action(R.id.menu_favorite);
        open("calendar", "calendar");
        assertTrue(screenTexts().contains("Closing panel"));
        open("favorite", "favorite");
        waitFor(() -> screenTexts().contains("Closing panel"));
        assertFalse(screenTexts().contains("Opening keynote"));
    }

    @Test
    public void rsvpTakesASlot() {
        login(slug, "carla@lanranor.test", "carla-pass");
        startApp();
        openSession("Building offline apps");
        // Before the RSVP, two slots show with the plural string. Taking one sends a bookmark
        // POST, and the text becomes the taken marker, a middle dot and the singular count of 1.
        assertTrue(screenTexts().contains(String.format(ResourceManager.getString(R.string.quantity_rsvp_slots_plural), 2)));
        screen().requireView().findViewById(R.id.ongoing_detail_rsvp).performClick();
        waitFor(() -> server.requests.contains("POST /user/u10/bookmark"));
        assertTrue(screenTexts().contains(ResourceManager.getString(R.string.rsvp_taken) + " · "
                + String.format(ResourceManager.getString(R.string.quantity_rsvp_slots_singular), 1)));
    }

    @Test
    public void aSessionFilledOnTheServerShowsNoPlacesLeftInItsLastRowAndItsDetail() {
        // Two other users' RSVPs for session 2 are stored on the server before start-up, so its
        // count reads 0 with the plural string.
        markOnServer("u11", "ongoing", 2, "rsvp");
        markOnServer("u12", "ongoing", 2, "rsvp");
        login(slug, "carla@lanranor.test", "carla-pass");
        startApp();
        open("ongoing", "talk");
        ((SearchView) optionsMenu(screen()).findItem(R.id.menu_search).getActionView()).setQuery("OFFLINE", false);
        waitFor(() -> upcoming().equals(Arrays.asList("Building offline apps")));
        String noneLeft = String.format(ResourceManager.getString(R.string.quantity_rsvp_slots_plural), 0);
        StickyListHeadersListView list = find(OnGoingListFragment.class).requireView().findViewById(R.id.listView);
        // Once the list has settled, the last laid-out row, where the only match sits, must show
        // no places left.
        comeToRest(list.getWrappedList());
        waitFor(() -> texts(list.getWrappedList().getChildAt(list.getWrappedList().getChildCount() - 1)).contains(noneLeft));

        openSession("Building offline apps");
        waitFor(() -> screenTexts().contains(noneLeft));
        // Tapping RSVP on the full session leaves the zero text in place.
        screen().requireView().findViewById(R.id.ongoing_detail_rsvp).performClick();
        assertTrue(screenTexts().contains(noneLeft));
    }

    @Test
    public void placesLeftAgreeInNumberWithTheCountShown() {
        net.lanranor.database.model.ralf.RawOnGoing session = new net.lanranor.database.model.ralf.RawOnGoing();
        session.id = 9;
        session.name = "Small workshop";
        session.slots = 3;
        // Inserts a session with 3 slots and RSVP on straight into the local store, then sets one
        // RSVP. Binding a freshly inflated row must show 3 − 1 = 2 with the plural string.
        session.rsvp_enable = 1;
        net.lanranor.database.InsertionContentManager.INSTANCE.manageOnGoings(
                net.lanranor.database.InsertionContentManager.INSTANCE.createListItem(session), slug);
        net.lanranor.model.OnGoing onGoing = net.lanranor.model.OnGoing.retrieveData(9, slug);
        onGoing.setRsvpCount(1);
        View row = android.view.LayoutInflater.from(AppgradeApplication.getContext()).inflate(R.layout.cell_entity_ongoing, null);
        new OnGoingViewHolder(row).bindViewHolder(onGoing);
        assertEquals(String.format(ResourceManager.getString(R.string.quantity_rsvp_slots_plural), 2),
                ((android.widget.TextView) row.findViewById(R.id.ongoing_rsvp)).getText().toString());
    }

    @Test
    public void reminderSchedulesANotificationAndIsCancelled() {
        startApp();
        openSession("Opening keynote");
        JobScheduler jobs = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        screen().requireView().findViewById(R.id.ongoing_detail_alarm).performClick();
        // Turning the reminder on schedules exactly one job, with id 1.
        waitFor(() -> jobs.getAllPendingJobs().size() == 1);
        JobInfo job = jobs.getAllPendingJobs().get(0);
        assertEquals(1, job.getId());

        // Rebuilds the alarm intent from the job's message extras and calls the receiver directly.
        // The posted notification's title must be the session name.
        Intent alarm = new Intent().putStringArrayListExtra(AlarmReceiver.EXTRA_KEY_ALARM_MESSAGE,
                new ArrayList<>(Arrays.asList(job.getExtras().getStringArray("message"))));
        new AlarmReceiver().onReceive(AppgradeApplication.getContext(), alarm);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Opening keynote", shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.title"));

        // A second tap cancels the job.
        screen().requireView().findViewById(R.id.ongoing_detail_alarm).performClick();
        waitFor(() -> jobs.getAllPendingJobs().isEmpty());
    }

    @Test
    public void aStartedSessionsReminderStaysOff() {
        startApp();
        // Session 4 opens directly by id, and after a tap on its reminder the reminder-off text is
        // shown.
        assertTrue(open("ongoing", "4") instanceof OnGoingDetailFragment);
        screen().requireView().findViewById(R.id.ongoing_detail_alarm).performClick();
        assertTrue(screenTexts().contains(ResourceManager.getString(R.string.reminder_off)));
    }

    @Test
    public void aQuestionIsSentListedAndDeleted() {
        login(slug, "carla@lanranor.test", "carla-pass");
        startApp();
        open("question", "question");
        assertTrue(screen() instanceof SessionListFragment);
        ListView sessions = screen().requireView().findViewById(R.id.listView);
        // Clicks the first session (position 0, id 1) to reach its questions, where a seeded
        // question is already listed.
        sessions.performItemClick(null, 0, 1);
        waitFor(() -> screen() instanceof QuestionOnGoingFragment);
        assertTrue(screenTexts().contains("Will the slides be shared?"));

        type(screen(), R.id.question_text, "Is there a recording?");
        click(screen(), R.id.question_send);
        waitFor(() -> screenTexts().contains("Is there a recording?"));

        ListView questions = screen().requireView().findViewById(R.id.listView);
        // Finds the sent question by the item's toString and calls the long-click listener
        // directly with a null view. Confirming the dialog removes only that question.
        for (int i = 0; i < questions.getCount(); i++) {
            if (questions.getItemAtPosition(i).toString().equals("Is there a recording?")) {
                questions.getOnItemLongClickListener().onItemLongClick(questions, null, i, 0);
            }
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !screenTexts().contains("Is there a recording?") && screenTexts().contains("Will the slides be shared?"));
    }
}
