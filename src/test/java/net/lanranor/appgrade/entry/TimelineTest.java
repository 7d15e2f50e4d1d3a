/*
 * Exercises the timeline of posts and what hangs off it: likes, text and picture posts, poll
 * answers, the list of likers, notification rows and details, reports, and blocking a person.
 * Tests act on the real views the app renders. They then wait until the local database, the stub
 * server's recorded requests or stored collections, or the screen's texts show the result. Most
 * tests log in first so that user-bound actions have a user. Screens are reached by navigation id
 * or by inflating the main menu, not only by tapping through the UI.
 */
package net.lanranor.appgrade.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import net.lanranor.AppTestCase;
import net.lanranor.R;
import net.lanranor.appgrade.company.CompanyDetailFragment;
import net.lanranor.appgrade.notification.NotificationDetailFragment;
import net.lanranor.appgrade.notification.NotificationFragment;
import net.lanranor.appgrade.report.ReportFragment;
import net.lanranor.model.Entry;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.ImagePickerFragment;
import net.lanranor.util.ResourceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class TimelineTest extends AppTestCase {

    /**
     * Reads from whichever screen is current, so it follows navigation between the timeline and
     * the notifications.
     */
    private ListView list() {
        return screen().requireView().findViewById(R.id.listView);
    }

    /**
     * Opens a post by id through NavigationManager and waits until its detail is the screen shown.
     */
    private void openEntry(long id) {
        NavigationManager.INSTANCE.open(activity, "entry", id, slug);
        waitFor(() -> screen() instanceof EntryDetailFragment);
    }

    @Test
    public void postsListPinnedFirstAndALikeIsTakenBack() {
        login(slug, "carla@lanranor.test", "carla-pass");
        startApp();
        assertTrue(screen() instanceof EntryFragment);
        // Position 0 is the header row with the post button, so position 1 is the first post. Post
        // 1 is expected there because it is pinned.
        Entry first = (Entry) list().getItemAtPosition(1);
        assertEquals(1, first.getId());
        assertTrue(first.getPinDate() > 0);

        View like = list().getChildAt(1).findViewById(R.id.like_button);
        like.performClick();
        // The count changes at once, before the server answers.
        assertEquals(1, ((Entry) list().getItemAtPosition(1)).getLikes());
        // The like is stored as a bookmark row that gets its server id later. Waiting for that id
        // makes the second tap remove a bookmark the server knows, which is why it ends in a
        // DELETE for user u10.
        waitFor(() -> {
            try (android.database.Cursor row = net.lanranor.database.AppgradeDatabase.mSqliteDatabase.rawQuery(
                    "SELECT ralf_id FROM bookmark WHERE type = 'like' AND link = 1 AND from_person = 10", null)) {
                return row.moveToFirst() && row.getLong(0) > 0;
            }
        });
        list().getChildAt(1).findViewById(R.id.like_button).performClick();
        assertEquals(0, ((Entry) list().getItemAtPosition(1)).getLikes());
        waitFor(() -> server.requests.contains("DELETE /user/u10/bookmark"));
    }

    @Test
    public void textAndPicturePostsAppearAfterTheSync() throws Exception {
        login(slug, "carla@lanranor.test", "carla-pass");
        startApp();
        // Child 0 is the header row that holds the post button.
        list().getChildAt(0).findViewById(R.id.header_entry_post).performClick();
        waitFor(() -> screen() instanceof EntryPostFragment);
        type(screen(), R.id.timeline_post_content_text_view, "Text only");
        clickAndLeaveUntil(screen().requireView().findViewById(R.id.timeline_post_send_button), "TIMELINE_POST_BROADCAST");
        waitFor(() -> screen() instanceof EntryFragment && screenTexts().contains("Text only"));

        list().getChildAt(0).findViewById(R.id.header_entry_post).performClick();
        waitFor(() -> screen() instanceof EntryPostFragment);
        // A real 4×4 PNG is served for a content uri and given to the fragment as if the image
        // picker had returned it, so the upload has bytes to send.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picture = Uri.parse("content://photos/1");
        shadowOf(activity.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        screen().onActivityResult(ImagePickerFragment.PICK_IMAGE_REQUEST, Activity.RESULT_OK, new Intent().setData(picture));
        type(screen(), R.id.timeline_post_content_text_view, "With a picture");
        click(screen(), R.id.timeline_post_send_button);
        // The upload must reach the server, and the saved entry must carry an image url. That url
        // is then fetched to show that the stub server serves the stored file.
        waitFor(() -> server.requests.contains("POST /upload"));
        waitFor(() -> Entry.retrieveAllData(slug, 0).stream().anyMatch(entry -> "With a picture".equals(entry.getInfo()) && entry.getImage() != null));
        String image = Entry.retrieveAllData(slug, 0).stream().filter(entry -> "With a picture".equals(entry.getInfo())).findFirst().get().getImage();
        java.net.HttpURLConnection fetched = (java.net.HttpURLConnection) new java.net.URL(image).openConnection();
        assertEquals(200, fetched.getResponseCode());
        assertEquals(0xFF, fetched.getInputStream().read());
    }

    @Test
    public void aPollAnswerIsKept() {
        login(slug, "carla@lanranor.test", "carla-pass");
        startApp();
        openEntry(2);
        // The first poll option is found by its tag. The idle wait lets the answer's work on the
        // main looper finish before the post is opened again.
        View option = screen().requireView().findViewWithTag("poll");
        option.performClick();
        waitFor(() -> true);
        openEntry(2);
        // Reopening rebuilds the detail from stored data, so the tick before the option and the
        // stored poll_answer value show that the answer was kept.
        assertTrue(screenTexts().contains("✓ Opening keynote"));
        assertEquals(1, Entry.retrieveData(2, slug).getBookmarks().get("poll_answer").getValue());
    }

    @Test
    public void theLikeCountListsWhoLiked() {
        login(slug, "carla@lanranor.test", "carla-pass");
        startApp();
        openEntry(1);
        // Tapping the like count opens the list of likers, which loads after opening and must then
        // show Bruno Lima.
        click(screen(), R.id.like_count);
        waitFor(() -> screen() instanceof net.lanranor.appgrade.bookmark.BookmarkLikeDetailFragment);
        waitFor(() -> screenTexts().contains("Bruno Lima"));
    }

    @Test
    public void atRestTheFirstPostAndTheNotificationRowsShowTheServersCounts() {
        startApp();
        comeToRest(list());
        View first = list().getChildAt(1);
        // Without a login, the first post's counts must still match the server: one like and one
        // comment.
        waitFor(() -> "1".equals(((android.widget.TextView) first.findViewById(R.id.like_count)).getText().toString()));
        assertEquals("1", ((android.widget.TextView) first.findViewById(R.id.comment_count)).getText().toString());

        // Two more likes from other users are recorded on the server for notification 2, and the
        // first notification row must come to show 2.
        markOnServer("u11", "notification", 2, "like");
        markOnServer("u12", "notification", 2, "like");
        activity.onOptionsItemSelected(menuOf(R.id.menu_notifications));
        waitFor(() -> screen() instanceof NotificationFragment);
        comeToRest(list());
        waitFor(() -> texts(list().getChildAt(0)).contains("2"));
    }

    @Test
    public void aNotificationOpensItsDetailWhoseLinkOpensItsTarget() {
        startApp();
        activity.onOptionsItemSelected(menuOf(R.id.menu_notifications));
        waitFor(() -> screen() instanceof NotificationFragment);
        ListView notifications = list();
        // The row named Visit Árvore is clicked. Its detail holds a view tagged company that links
        // to that company.
        for (int i = 0; i < notifications.getCount(); i++) {
            if ("Visit Árvore".equals(((net.lanranor.model.Notification) notifications.getItemAtPosition(i)).getName())) {
                notifications.performItemClick(null, i, notifications.getItemIdAtPosition(i));
            }
        }
        waitFor(() -> screen() instanceof NotificationDetailFragment);
        screen().requireView().findViewWithTag("company").performClick();
        waitFor(() -> screen() instanceof CompanyDetailFragment);
        assertTrue(screenTexts().contains("Árvore Software"));
    }

    /**
     * Inflates the main menu into a standalone MenuBuilder, so that a MenuItem can be looked up by
     * id and passed to onOptionsItemSelected without the activity's own options menu.
     */
    private android.view.MenuItem menuOf(int id) {
        androidx.appcompat.view.menu.MenuBuilder menu = new androidx.appcompat.view.menu.MenuBuilder(activity);
        activity.getMenuInflater().inflate(R.menu.activity_main, menu);
        return menu.findItem(id);
    }

    @Test
    public void reportNeedsItsTextAndIsSent() {
        startApp();
        openEntry(3);
        // The report action opens a dialog whose report option leads to the report form.
        action(R.id.menu_news_report);
        ShadowDialog.getLatestDialog().findViewById(R.id.report).performClick();
        waitFor(() -> screen() instanceof ReportFragment);
        View send = screen().requireView().findViewById(R.id.button);
        // Sending with an empty text must be refused with the required-fields toast. After typing,
        // the report must reach the server with the typed text as its info field.
        send.performClick();
        assertEquals(ResourceManager.getString(R.string.report_form_error_empty_required_fields), ShadowToast.getTextOfLatestToast());
        type(screen(), R.id.infoEditText, "Spam link");
        clickAndLeaveUntil(send, ReportFragment.SEND_REPORT_BROADCAST);
        waitFor(() -> ResourceManager.getString(R.string.report_form_sent).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Spam link", server.collection(slug, "report").get(0).getAsJsonObject().get("info").getAsString());
    }

    @Test
    public void blockingAPersonReachesTheServer() {
        login(slug, "carla@lanranor.test", "carla-pass");
        startApp();
        openEntry(3);
        action(R.id.menu_news_report);
        View block = ShadowDialog.getLatestDialog().findViewById(R.id.block);
        // With a user logged in, the block option must be visible.
        assertEquals(View.VISIBLE, block.getVisibility());
        block.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.requests.contains("POST /user/u10/blacklist"));
        sync(slug);
        activity.getSupportFragmentManager().popBackStackImmediate();
        waitFor(() -> screenTexts().contains("Which talk are you most excited about?"));
        assertTrue(!screenTexts().contains("See you at the stand!"));
    }
}
