/*
 * Checks the mail inbox and thread screens for a logged-in user, and checks that mail stays closed
 * without a login. unread reads a row's bold typeface as the unread mark. openThread clicks an
 * inbox item by its adapter id, so tests address threads by id and rows by participant name. The
 * meeting test follows one accepted request into the calendar and back to delete the thread,
 * checking the fake server's request log at each step.
 */
package net.lanranor.appgrade.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.lanranor.AppTestCase;
import net.lanranor.R;
import net.lanranor.appgrade.login.LoginOptionFragment;
import net.lanranor.util.ResourceManager;

import org.junit.Test;

import java.util.List;

public class MailTest extends AppTestCase {

    /**
     * Looked up from the current screen on every call, so it follows whichever fragment is shown.
     */
    private ListView inbox() {
        return screen().requireView().findViewById(R.id.listView);
    }

    /** Whether the inbox row of this thread is shown as unread (bold). */
    private boolean unread(String participant) {
        waitFor(() -> true);
        // Searches only the rows currently laid out and matches the name text by prefix; bold
        // means unread. A name with no row fails the test instead of returning false.
        for (int i = 0; i < inbox().getChildCount(); i++) {
            TextView name = inbox().getChildAt(i).findViewById(R.id.mail_participant_name);
            if (name.getText().toString().startsWith(participant)) return name.getTypeface() == Typeface.DEFAULT_BOLD;
        }
        throw new AssertionError("no row of " + participant);
    }

    private void openThread(long id) {
        ListView inbox = inbox();
        // Scans every adapter position by item id, since position and id can differ, and sends a
        // click for each match.
        for (int i = 0; i < inbox.getCount(); i++) {
            if (inbox.getItemIdAtPosition(i) == id) inbox.performItemClick(null, i, id);
        }
        waitFor(() -> screen() instanceof MailThreadFragment);
    }

    @Test
    public void inboxMarksUnreadThreadsAndOpeningOneReadsIt() {
        login(slug, "carla@lanranor.test", "carla-pass");
        startApp();
        open("mail", "mail");
        assertTrue(unread("Bruno Lima"));
        assertTrue(unread("Elisa Prado"));

        // Opening thread 501 marks it read: back in the inbox only that participant's row loses
        // its bold.
        openThread(501);
        assertTrue(screenTexts().contains("Nice to meet you yesterday."));
        activity.getSupportFragmentManager().popBackStackImmediate();
        waitFor(() -> screen() instanceof MailFragment);
        assertTrue(!unread("Elisa Prado"));
        assertTrue(unread("Bruno Lima"));
    }

    @Test
    public void acceptingAMeetingAnswersItInTheThreadAndTheCalendar() {
        login(slug, "carla@lanranor.test", "carla-pass");
        startApp();
        open("mail", "mail");
        openThread(500);
        List<String> texts = screenTexts();
        // Accepting must add the accepted notice below the original proposal and send the reply to
        // the server. The meeting then shows in the calendar.
        assertTrue(texts.indexOf("Shall we meet at 10:00?") >= 0);
        View accept = findButton(ResourceManager.getString(R.string.meeting_accept));
        clickAndLeaveUntil(accept, net.lanranor.contentmanager.callback.post.ReplyMeetingCallback.SEND_MEETING_RESPONSE_BROADCAST);
        waitFor(() -> screenTexts().contains(ResourceManager.getString(R.string.meeting_accepted)));
        texts = screenTexts();
        assertTrue(texts.indexOf("Shall we meet at 10:00?") < texts.indexOf(ResourceManager.getString(R.string.meeting_accepted)));
        assertTrue(server.requests.contains("POST /user/u10/mail/reply"));

        open("calendar", "calendar");
        assertTrue(screenTexts().contains("Coffee at the stand?"));

        activity.getSupportFragmentManager().popBackStackImmediate();
        waitFor(() -> screen() instanceof MailThreadFragment);
        // Delete first asks for confirmation, and no DELETE is sent until the positive button is
        // clicked. After that the inbox returns.
        findButton(ResourceManager.getString(R.string.delete)).performClick();
        assertEquals(ResourceManager.getString(R.string.appointment_delete), dialogMessage());
        assertTrue(!server.requests.contains("DELETE /user/u10/mail"));
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> screen() instanceof MailFragment);
        assertTrue(server.requests.contains("DELETE /user/u10/mail"));
    }

    /**
     * Searches the screen's touchable views for a TextView, buttons included, with exactly this
     * text. Finding none fails the test.
     */
    private View findButton(String text) {
        for (View button : screen().requireView().getTouchables()) {
            if (button instanceof TextView && text.equals(((TextView) button).getText().toString())) return button;
        }
        throw new AssertionError("no button " + text);
    }

    @Test
    public void mailNeedsALogin() {
        startApp();
        assertTrue(open("mail", "mail") instanceof LoginOptionFragment);
        // Without a login, opening mail shows the login options, and no request to any mail path
        // is sent.
        assertEquals(0, server.requests.stream().filter(request -> request.contains("/mail")).count());
    }
}
