/*
 * Drives the lead screens of a logged-in account end to end through the shared test harness. Each
 * test first calls openLeads to log in, start the app and wait for the seeded lead list. It then
 * acts through menu actions, dialogs and fragment views, and checks both the screen texts and the
 * fake server's recorded requests, stored lead lists and files. scan feeds text to the scan
 * dialog, so one entry point covers a credential code that opens an existing lead and a vCard that
 * prefills a new-lead form. Back steps pop the fragment back stack directly, after which the lead
 * list is expected as the screen again.
 */
package net.lanranor.appgrade.lead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import net.lanranor.AppTestCase;
import net.lanranor.R;
import net.lanranor.util.ResourceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class LeadTest extends AppTestCase {

    /**
     * Expects login to return 0, then starts the app and opens the lead module. The two texts it
     * waits for and checks belong to the seeded data that the later tests scan, rate, edit and
     * delete.
     */
    private void openLeads() {
        assertEquals(0, login(slug, "carla@lanranor.test", "carla-pass"));
        startApp();
        assertTrue(open("lead", "lead") instanceof LeadFragment);
        waitFor(() -> screenTexts().contains("Gabriel Rocha"));
        assertTrue(screenTexts().contains("Rocha Ltd"));
    }

    /**
     * Opens the scan action's dialog and finds its first EditText by walking the dialog's whole
     * window with editText. It types the payload and confirms with the positive button.
     */
    private void scan(String text) {
        action(R.id.menu_lead_scan);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    @Test
    public void listFiltersByRatingAndSearches() {
        openLeads();
        // The search view is the action view of the options menu's search item. Queries are set
        // without submitting (second argument false). The upper-case query still finds its lead,
        // so matching ignores case.
        SearchView search = (SearchView) optionsMenu(screen()).findItem(R.id.menu_search).getActionView();
        search.setQuery("HELENA", false);
        waitFor(() -> screenTexts().contains("Helena Costa") && !screenTexts().contains("Gabriel Rocha"));
        // Clearing the query must bring both leads back.
        search.setQuery("", false);
        waitFor(() -> screenTexts().contains("Helena Costa") && screenTexts().contains("Gabriel Rocha"));

        // Finds the list fragment and clicks the grandparent of its button view, which starts the
        // filter activity for a result. The started intent is then read back from the shadow
        // activity.
        LeadListFragment list = find(LeadListFragment.class);
        ((android.view.View) list.requireView().findViewById(net.lanranor.movimat.R.id.button).getParent().getParent()).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The test builds LeadFilterActivity itself from the captured intent and later hands its
        // result back by hand, completing the start-for-result round trip.
        LeadFilterActivity filter = Robolectric.buildActivity(LeadFilterActivity.class, request.intent).setup().get();
        LinearLayout boxes = filter.findViewById(R.id.category_list);
        // Ticks only the checkbox whose label equals the top-rating string. Other children of the
        // list, including any that are not checkboxes, are left as they are.
        for (int i = 0; i < boxes.getChildCount(); i++) {
            if (boxes.getChildAt(i) instanceof CheckBox && ((CheckBox) boxes.getChildAt(i)).getText().toString().equals(ResourceManager.getString(R.string.lead_rating_5))) {
                ((CheckBox) boxes.getChildAt(i)).setChecked(true);
            }
        }
        filter.findViewById(R.id.category_apply).performClick();
        // Delivers the filter's result intent to the main activity as RESULT_OK. Afterwards only
        // the lead in the ticked rating stays listed.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        waitFor(() -> !screenTexts().contains("Helena Costa") && screenTexts().contains("Gabriel Rocha"));

    }

    @Test
    public void scannedCredentialOpensItsDetailAndAnUnknownVCardANewLead() {
        openLeads();
        // A credential code of a known lead opens that lead's detail directly, not a form.
        scan("C-900");
        assertTrue(screen() instanceof LeadDetailFragment);
        assertTrue(screenTexts().contains("Gabriel Rocha"));
        ((LeadDetailFragment) screen()).configImageChosen(android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888));
        // A 4x4 bitmap is handed to the detail as the chosen image. The upload must reach the
        // server as a PUT and appear as the lead's attachment.
        waitFor(() -> server.requests.contains("PUT /user/u10/lead/attachment") && serverLead(900).has("attachment"));
        String photo = serverLead(900).getAsJsonObject("attachment").getAsJsonArray("image").get(0).getAsString();
        // The stored image value is a full URL. Cutting off the server URL plus one character for
        // the following slash leaves the fake server's file key; for a 21-character base URL,
        // substring(22) starts right after the slash.
        assertTrue(server.files.containsKey(photo.substring(server.url().length() + 1)));

        getSupportFragmentManager().popBackStackImmediate();
        // A vCard whose person matches no lead opens a prefilled new-lead form, and its name field
        // takes the FN value. Saving then moves on to the new lead's detail.
        scan("BEGIN:VCARD\nVERSION:3.0\nN:Silva;Igor\nFN:Igor Silva\nORG:Silva Inc\nEMAIL:igor@silva.example\nEND:VCARD");
        assertTrue(screen() instanceof LeadFormFragment);
        assertEquals("Igor Silva", ((EditText) screen().requireView().findViewById(R.id.lead_form_name)).getText().toString());
        click(screen(), R.id.lead_form_save);
        assertTrue(screen() instanceof LeadDetailFragment);

        getSupportFragmentManager().popBackStackImmediate();
        waitFor(() -> screenTexts().contains("Igor Silva"));
        LeadListFragment list = find(LeadListFragment.class);
        android.widget.ListView rows = list.requireView().findViewById(R.id.listView);
        // Walks the rows currently laid out until it reaches the new lead's row, whose sync
        // indicator must be visible. If no such row is found the flag stays false and the
        // assertion fails.
        boolean unsyncedShown = false;
        for (int i = 0; i < rows.getChildCount(); i++) {
            android.view.View row = rows.getChildAt(i);
            android.widget.TextView name = row.findViewById(R.id.lead_name);
            if (name != null && name.getText().toString().equals("Igor Silva")) {
                unsyncedShown = row.findViewById(R.id.sync_indicator).getVisibility() == android.view.View.VISIBLE;
            }
        }
        assertTrue(unsyncedShown);

        // With the full-name credential on, a vCard with neither a URL nor a formatted name is read whole.
        configure("credential_full_name_enable", "1");
        scan("BEGIN:VCARD\nVERSION:3.0\nN:Souza;Julia\nORG:Souza SA\nEMAIL:julia@souza.example\nEND:VCARD");
        assertTrue(screen() instanceof LeadFormFragment);
        // The company field takes the vCard's ORG value.
        assertEquals("Souza SA", ((EditText) screen().requireView().findViewById(R.id.lead_form_company)).getText().toString());
    }

    @Test
    public void aRatingReachesTheServersLeadSurvivesASyncAndTheLeadIsListedOnce() {
        openLeads();
        scan("C-901");
        ((LinearLayout) screen().requireView().findViewById(R.id.lead_detail_rating)).getChildAt(3).performClick();
        // Clicking the fourth child of the rating row (index 3) sets rating 4, which must reach
        // the server's copy of lead 901. Back on the list, that lead must appear exactly once.
        waitFor(() -> serverLead(901).get("rating").getAsInt() == 4);
        getSupportFragmentManager().popBackStackImmediate();
        waitFor(() -> screenTexts().stream().filter("Helena Costa"::equals).count() == 1);

        // Listens for the lead callback's broadcast before the sync starts, so its arrival cannot
        // be missed.
        java.util.List<android.content.Intent> synced = listen(net.lanranor.contentmanager.callback.get.LeadCallback.REQUEST_ACTION);
        new net.lanranor.contentmanager.ContentManager(slug).updateUserData();
        waitFor(() -> !synced.isEmpty());
        java.util.List<Integer> ratings = new java.util.ArrayList<>();
        // Collects column 0 of every row from retrieveLeadsCountByQuality and sorts the values.
        // They must be exactly 4 and 5, so the rating set before the sync is still stored after
        // it.
        try (android.database.Cursor leads = net.lanranor.database.AppgradeDatabase.getInstance().retrieveLeadsCountByQuality()) {
            while (leads.moveToNext()) ratings.add(leads.getInt(0));
        }
        assertEquals(java.util.Arrays.asList(4, 5), ratings.stream().sorted().collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void backAfterAnEditShowsTheListAndADeletedLeadLeavesIt() {
        openLeads();
        scan("C-900");
        // Edits the company from the detail's menu and saves. The detail must show the new text,
        // and a pop must land on the lead list.
        action(R.id.menu_lead_edit);
        type(screen(), R.id.lead_form_company, "Rocha & Filhos");
        click(screen(), R.id.lead_form_save);
        assertTrue(screenTexts().contains("Rocha & Filhos"));
        getSupportFragmentManager().popBackStackImmediate();
        assertTrue(screen() instanceof LeadFragment);

        scan("C-900");
        // Deleting returns to the list with the DELETE request already logged. The deleted lead
        // must then drop out of the list.
        action(R.id.menu_lead_delete);
        waitFor(() -> screen() instanceof LeadFragment);
        assertTrue(server.requests.contains("DELETE /user/u10/lead"));
        waitFor(() -> !screenTexts().contains("Gabriel Rocha"));
    }

    @Test
    public void reportCountsLeadsPerRating() {
        openLeads();
        action(R.id.menu_lead_report);
        assertTrue(screen() instanceof LeadReportFragment);
        // The zero count for rating 4 is formatted with the singular string as well, just like the
        // count of 1 for rating 5.
        assertEquals(String.format(ResourceManager.getString(R.string.lead_count_singular), 1),
                ((android.widget.TextView) screen().requireView().findViewById(R.id.lead_report_rating_5)).getText().toString());
        assertEquals(String.format(ResourceManager.getString(R.string.lead_count_singular), 0),
                ((android.widget.TextView) screen().requireView().findViewById(R.id.lead_report_rating_4)).getText().toString());
    }

    @Test
    public void teamMemberAndBackupReachTheServer() throws Exception {
        openLeads();
        // Adds a team member by e-mail, which must reach the server as a POST to the team person
        // path.
        action(R.id.menu_lead_member);
        type(screen(), R.id.leadFormEmail, "new.member@lanranor.test");
        click(screen(), R.id.leadAddMemberButton);
        waitFor(() -> server.requests.contains("POST /user/u10/team/person"));

        waitFor(() -> screen() instanceof LeadFragment);
        // The backup action is invoked twice, and only the toast shown after both is checked.
        action(R.id.menu_lead_backup);
        action(R.id.menu_lead_backup);
        waitFor(() -> ResourceManager.getString(R.string.lead_backup_sent).equals(ShadowToast.getTextOfLatestToast()));
        // The backup must be stored on the server under a per-user key and written to the app's
        // files directory. That local file, read whole and parsed with Gson, must be a JSON array
        // of two entries.
        assertTrue(server.files.containsKey("backup/u10/lanranor2026"));
        File backup = new File(activity.getFilesDir(), "net.lanranor.movimat/lanranor2026/carla@lanranor.test.json");
        assertEquals(2, com.google.gson.JsonParser.parseString(new String(java.nio.file.Files.readAllBytes(backup.toPath()))).getAsJsonArray().size());
    }

    @Test
    public void aUserWithoutATeamCannotJoinOneAndGetsTheFeatureGate() {
        assertEquals(0, login(slug, "bruno@lanranor.test", "bruno-pass"));
        // Listens for the person broadcast first, then tries to put this user into team 1 directly
        // through the request layer.
        java.util.List<android.content.Intent> joined = listen("PERSON_POST_BROADCAST");
        net.lanranor.contentmanager.callback.post.jsonbody.NewPerson himself = new net.lanranor.contentmanager.callback.post.jsonbody.NewPerson();
        himself.id = 11;
        himself.team = 1;
        net.lanranor.contentmanager.RequestsManager.createOrUpdatePerson(himself);
        waitFor(() -> !joined.isEmpty());
        // The default of true means a missing extra also fails this check, so the broadcast must
        // carry success as false.
        assertFalse(joined.get(0).getBooleanExtra("success", true));
        // After a sync and a restart, the lead module shows the feature-gate fragment, and no lead
        // text appears on it.
        sync(slug);
        startApp();
        assertTrue(open("lead", "lead") instanceof LeadBuyFeatureFragment);
        assertFalse(screenTexts().contains("Gabriel Rocha"));
    }

    /**
     * Finds the lead with this id in the fake server's lead list for user u10 by a linear scan. It
     * returns null when none matches, so a chained get on the result would then throw.
     */
    private com.google.gson.JsonObject serverLead(long id) {
        for (com.google.gson.JsonElement lead : server.userList("lead", "u10")) {
            if (lead.getAsJsonObject().get("id").getAsLong() == id) return lead.getAsJsonObject();
        }
        return null;
    }

    /**
     * Depth-first search of a view tree for the first EditText. It returns null for a leaf that is
     * not one, or for a tree that holds none.
     */
    private static EditText editText(android.view.View view) {
        if (view instanceof EditText) return (EditText) view;
        if (!(view instanceof android.view.ViewGroup)) return null;
        for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Reads the activity field on each call, so it always uses the activity the harness holds at
     * that moment.
     */
    private androidx.fragment.app.FragmentManager getSupportFragmentManager() {
        return activity.getSupportFragmentManager();
    }
}
