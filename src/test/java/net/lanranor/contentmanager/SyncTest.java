/*
 * Tests against the test server of ServerTestCase that syncing, logging in, posting, reading post
 * counts and blacklist changes go through the content manager and end up in the local database and
 * in broadcasts. listen() collects intents for the given actions, and each test waits on those
 * lists with waitFor. server.requests records what the client sent, and it is cleared between
 * phases so later assertions see only the later requests. Every test works on the event slug from
 * the base class.
 */
package net.lanranor.contentmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import com.google.gson.JsonObject;

import net.lanranor.ServerTestCase;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateFeedback;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateReport;
import net.lanranor.contentmanager.callback.post.jsonbody.NewPerson;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Blacklist;
import net.lanranor.model.Entry;
import net.lanranor.model.MenuApp;
import net.lanranor.model.Person;
import net.lanranor.model.User;

import org.junit.Test;

import java.util.List;

public class SyncTest extends ServerTestCase {

    @Test
    public void syncFillsTheDatabaseAndASecondSyncBringsOnlyTheChange() {
        // Listening starts before the sync so its update broadcast is not missed.
        List<Intent> updates = listen("update");
        sync(slug);
        assertFalse(updates.isEmpty());
        // The PopupMenu only supplies an empty Menu for configMainMenu to fill; 19 is the count of
        // main menu items in the synced data.
        assertEquals(19, MenuApp.configMainMenu(new android.widget.PopupMenu(net.lanranor.AppgradeApplication.getContext(),
                new android.view.View(net.lanranor.AppgradeApplication.getContext())).getMenu()).size());
        assertTrue(AppgradeDatabase.getInstance().hasEntityById("company", 2, slug));
        // Passing 0 reads all entries of the event, here 3.
        assertEquals(3, Entry.retrieveAllData(slug, 0).size());

        JsonObject renamed = new JsonObject();
        renamed.addProperty("id", 2);
        renamed.addProperty("name", "Brisa Devices Ltd");
        // Renames company 2 on the server only; the second sync must then send just that one
        // company and no persons.
        server.put(server.collection(slug, "company"), renamed);
        // Cleared so the assertions below see only the requests of the second sync.
        server.requests.clear();
        sync(slug);

        assertTrue(server.requests.contains("sent company 1"));
        assertFalse(server.requests.stream().anyMatch(request -> request.startsWith("sent person")));
        // try-with-resources closes the cursor even when an assertion fails.
        try (Cursor company = AppgradeDatabase.getInstance().retrieveEntityById("company", 2, slug)) {
            company.moveToFirst();
            assertEquals("Brisa Devices Ltd", company.getString(company.getColumnIndexOrThrow("name")));
        }
    }

    @Test
    public void loginStoresTheUserAndAWrongPasswordIsRefused() {
        // login() returns the error code: 1 for a wrong password, with nothing stored; 0 for
        // success.
        assertEquals(1, login(slug, "carla@lanranor.test", "wrong"));
        assertFalse(User.isLoggedIn(slug));

        assertEquals(0, login(slug, "carla@lanranor.test", "carla-pass"));
        assertTrue(User.isLoggedIn(slug));
        assertEquals("carla@lanranor.test", User.getLogin(slug));
        assertEquals("hash-carla", User.getPassHash(slug));
        // Participant 10 is the id the later calls use for the client and for the blacklist paths
        // under u10.
        assertEquals(10, User.getParticipantId(slug));
        assertEquals("Carla Dias", Person.retrieveMyData(slug).getName());
    }

    @Test
    public void loginFailuresAreCoded() {
        assertEquals(0, login(slug, "carla@lanranor.test", "carla-pass"));
        // Listening starts after the successful login, so the first result collected comes from
        // the call below.
        List<Intent> result = listen("form_login_broadcast");
        User existing = new User("test");
        existing.setName("carla@lanranor.test");
        existing.setPassword("other");
        existing.setPerson(new net.lanranor.contentmanager.callback.put.jsonbody.PersonBody());
        RequestParams params = new RequestParams(RestManager.createRalfClient(slug, 10), false);
        params.eventSlug = slug;
        // Registers an address that already has a user, with a different password; the broadcast
        // must carry error code 4.
        params.request.userAttendee(existing, true, params.source, new net.lanranor.contentmanager.callback.post.UserAttendeeCallback(params, existing));
        waitFor(() -> !result.isEmpty());
        assertEquals(4, result.get(0).getIntExtra("error", -1));

        // An unknown user on another event is refused with 1, like a wrong password.
        assertEquals(1, login("vip-summit", "nobody@lanranor.test", "x"));
        // The server fails with an error body that is no user's: the generic error.
        assertEquals(5, login(slug, "carla@lanranor.test", null));
        List<Intent> unified = listen("form_login_unified_broadcast");
        net.lanranor.contentmanager.callback.post.jsonbody.UserPasshash noHash = new net.lanranor.contentmanager.callback.post.jsonbody.UserPasshash();
        noHash.name = "carla@lanranor.test";
        // A passhash request with a name but no hash set ends in the generic error 5 on the
        // unified broadcast.
        params.request.userAttendeePasshash(noHash, true, params.source, new net.lanranor.contentmanager.callback.post.UserAttendeePasshashCallback(params, noHash));
        waitFor(() -> !unified.isEmpty());
        assertEquals(5, unified.get(0).getIntExtra("error", -1));
        // Stopping the server makes the next login fail to connect, which also maps to 5; this
        // must come last since the server stays down.
        server.stop();
        assertEquals(5, login(slug, "carla@lanranor.test", "carla-pass"));
    }

    @Test
    public void postsReachTheServerAndBroadcastSuccess() {
        login(slug, "carla@lanranor.test", "carla-pass");
        // One list for all four actions; each post below raises one broadcast, so the wait is for
        // exactly 4.
        List<Intent> results = listen("TIMELINE_POST_BROADCAST", "send_feedback_broadcast", "send_report_broadcast", "PERSON_POST_BROADCAST");

        RequestsManager.postTimeline("Hello from the stand", "", "");
        CreateFeedback feedback = new CreateFeedback();
        feedback.name = "Wi-Fi";
        feedback.info = "Slow in hall B";
        RequestsManager.createFeedback(feedback);
        CreateReport report = new CreateReport();
        report.info = "Spam";
        report.mode = "entry";
        report.link = 3L;
        RequestsManager.createReport(report);
        NewPerson member = new NewPerson();
        member.email = "new.member@lanranor.test";
        member.team = 1;
        RequestsManager.createOrUpdatePerson(member);

        waitFor(() -> results.size() == 4);
        for (Intent result : results) {
            // Each action reports success in its own extra, so any of them counts; the action name
            // is the failure message.
            assertTrue(result.getAction(), result.getBooleanExtra("SUCCESS", false) || result.getBooleanExtra("send_feedback_status", false)
                    || result.getBooleanExtra("send_report_status", false) || result.getBooleanExtra("success", false));
        }
        assertEquals("Spam", server.collection(slug, "report").get(0).getAsJsonObject().get("info").getAsString());
        // Waited for, since the posted text reaches the local entries asynchronously after the
        // post succeeds.
        waitFor(() -> Entry.retrieveAllData(slug, 0).stream().anyMatch(entry -> "Hello from the stand".equals(entry.getInfo())));
    }

    @Test
    public void countsOfAPostComeFromTheServer() {
        sync(slug);
        List<Intent> counts = listen("bookmark_count");
        // Entry 1 comes from the sync above; the reply fills both counts with 1 and is also
        // written to the stored entry's likes.
        RequestsManager.getBookmarkCount(Entry.retrieveData(1, slug), 0);
        waitFor(() -> !counts.isEmpty());
        assertEquals(1, counts.get(0).getIntExtra("like_count", -1));
        assertEquals(1, counts.get(0).getIntExtra("comment_count", -1));
        assertEquals(1, Entry.retrieveData(1, slug).getLikes());
    }

    @Test
    public void blacklistSyncPostsDeletesAndFetches() {
        login(slug, "carla@lanranor.test", "carla-pass");
        Person blocker = new Person();
        blocker.setEventSlug(slug);
        // Action 1 blocks person 11; the chain posts the block and then fetches the list, so the
        // GET is waited on as its end and the POST is checked after.
        BlacklistManager.Companion.saveActionAsync(blocker, "person", "11", 1);
        waitFor(() -> server.requests.contains("GET /user/u10/blacklist"));
        assertTrue(server.requests.contains("POST /user/u10/blacklist"));
        try (Cursor row = AppgradeDatabase.mSqliteDatabase.rawQuery("SELECT ralf_id, sync FROM blacklist WHERE link = '11'", null)) {
            assertTrue(row.moveToFirst());
            // The stored row gets a positive server id and sync 1 once the post has gone through.
            assertTrue(row.getLong(0) > 0);
            assertEquals(1, row.getInt(1));
        }

        // A removal the server never had goes locally, and the chain still fetches.
        Blacklist neverSent = new Blacklist();
        neverSent.setActive(0);
        neverSent.setMode("person");
        neverSent.setLink("12");
        neverSent.setFromPerson(10);
        neverSent.setEventSlug(slug);
        AppgradeDatabase.getInstance().createBlacklist(neverSent, slug);
        // Cleared so the wait below can only be satisfied by a fetch that this deletion starts.
        server.requests.clear();
        RequestsManager.deleteBlacklist(neverSent);
        waitFor(() -> server.requests.contains("GET /user/u10/blacklist"));

        server.requests.clear();
        // Action 0 unblocks: a DELETE is sent, the server record turns inactive, and the local
        // table ends with no rows at all, the locally created one included.
        BlacklistManager.Companion.saveActionAsync(blocker, "person", "11", 0);
        waitFor(() -> server.requests.contains("GET /user/u10/blacklist"));
        assertTrue(server.requests.contains("DELETE /user/u10/blacklist"));
        assertEquals(0, server.userList("blacklist", "u10").get(0).getAsJsonObject().get("active").getAsInt());
        try (Cursor rows = AppgradeDatabase.mSqliteDatabase.rawQuery("SELECT _id FROM blacklist", null)) {
            assertEquals(0, rows.getCount());
        }
    }
}
