/*
 * Covers the interactive floor plan and its search, the list and detail of web pages, the feedback
 * form, and the image floor plan when offline. The floor plan is read back through the content
 * description of its drawn plan view, which names the highlighted company or is empty. Web pages
 * are read back through the HTML last loaded into the WebView. Activities started for a result are
 * built by Robolectric from the recorded intent, and their result is handed back to the main
 * activity. The feedback test rebuilds the activity during a send to check that the answer still
 * reaches the new screen.
 */
package net.lanranor.appgrade.floorplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import net.lanranor.AppTestCase;
import net.lanranor.R;
import net.lanranor.appgrade.TryConnectionFragment;
import net.lanranor.appgrade.feedback.FeedbackFragment;
import net.lanranor.appgrade.feedback.FeedbackSentFragment;
import net.lanranor.appgrade.floorplan.interactive.FloorPlanInteractiveFragment;
import net.lanranor.appgrade.floorplan.interactive.FloorplanCreator;
import net.lanranor.appgrade.floorplan.interactive.FloorplanSearchActivity;
import net.lanranor.appgrade.webview.WebViewDetailFragment;
import net.lanranor.appgrade.webview.WebviewListFragment;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.ResourceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FloorPlanAndWebTest extends AppTestCase {

    private String highlighted() {
        // Idles the main looper once so a pending highlight is applied. The drawn plan must be the
        // first child of the plan container and a FloorplanCreator.
        waitFor(() -> true);
        View plan = ((android.view.ViewGroup) find(FloorPlanInteractiveFragment.class).requireView().findViewById(R.id.floorplan_plan)).getChildAt(0);
        assertTrue(plan instanceof FloorplanCreator);
        return String.valueOf(plan.getContentDescription());
    }

    private String loadedPage() {
        WebView web = find(net.lanranor.appgrade.webview.WebViewFragment.class).requireView().findViewById(R.id.webview);
        // Returns the HTML passed to loadDataWithBaseURL, so pages are checked by their markup,
        // not by rendering.
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void floorPlanShowsItsStandsAndHighlightsAPlaceAndASearchedCompany() {
        startApp();
        open("floorplan", "floorplan");
        assertTrue(screenTexts().containsAll(java.util.Arrays.asList("Floor 0", "Floor 1")));
        // Before anything is chosen, the description is empty, meaning nothing is highlighted.
        assertEquals("", highlighted());

        // Opening place 101 highlights the company at that place, Árvore Software.
        NavigationManager.INSTANCE.open(activity, "place", 101L, slug);
        assertEquals("Árvore Software", highlighted());

        FloorPlanInteractiveFragment plan = find(FloorPlanInteractiveFragment.class);
        // The search is started for a result from the plan's options menu. The activity is built
        // from that intent and recreated once, so its lists must come back after a configuration
        // change.
        plan.onOptionsItemSelected(optionsMenu(plan).findItem(R.id.menu_floorplan_search));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        org.robolectric.android.controller.ActivityController<FloorplanSearchActivity> searchController =
                Robolectric.buildActivity(FloorplanSearchActivity.class, request.intent).setup();
        searchController.recreate();
        FloorplanSearchActivity search = searchController.get();
        waitFor(() -> true);
        ListView companies = search.findViewById(R.id.listView);
        // Company id 1 heads the company tab's list.
        assertEquals(1, companies.getItemIdAtPosition(0));
        androidx.appcompat.view.menu.MenuBuilder menu = new androidx.appcompat.view.menu.MenuBuilder(search);
        search.onCreateOptionsMenu(menu);
        androidx.appcompat.widget.SearchView searchView = (androidx.appcompat.widget.SearchView) menu.findItem(R.id.menu_search).getActionView();
        // The query 'café' matching 'Café' shows that the service filter ignores case. An
        // unmatched query empties the list, and an empty query brings back the full list before
        // the company with id 2 is picked.
        searchView.setQuery("café", false);
        assertEquals(java.util.Arrays.asList("Café"), services(search));
        searchView.setQuery("nothing like it", false);
        assertEquals(java.util.Arrays.asList(), services(search));
        searchView.setQuery("", false);
        for (int i = 0; i < companies.getCount(); i++) {
            if (companies.getItemIdAtPosition(i) == 2) companies.performItemClick(null, i, 2);
        }
        // The search's result goes back to the main activity, which must then highlight company 2,
        // Brisa Devices.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertEquals("Brisa Devices", highlighted());
    }

    /** The services the search's service tab lists. */
    private static java.util.List<String> services(FloorplanSearchActivity search) {
        // Reads column 1 of each cursor row in every attached FloorplanServiceFragment. The list
        // is empty if no such tab is attached.
        java.util.List<String> names = new java.util.ArrayList<>();
        for (androidx.fragment.app.Fragment tab : search.getSupportFragmentManager().getFragments()) {
            if (!(tab instanceof net.lanranor.appgrade.floorplan.interactive.FloorplanServiceFragment)) continue;
            ListView services = tab.requireView().findViewById(R.id.listView);
            for (int i = 0; i < services.getCount(); i++) names.add(((android.database.Cursor) services.getItemAtPosition(i)).getString(1));
        }
        return names;
    }

    @Test
    public void webPagesListAndAnHtmlPageOpensWithTheDefaultStyles() {
        startApp();
        assertTrue(open("webview", "info") instanceof WebviewListFragment);
        ListView pages = screen().requireView().findViewById(R.id.listView);
        // Clicking position 0 with id 1 opens that page's detail. Its HTML must hold the page
        // heading and the font family from the default style block.
        pages.performItemClick(null, 0, 1);
        waitFor(() -> screen() instanceof WebViewDetailFragment);
        assertTrue(loadedPage().contains("<h1>Getting there</h1>"));
        assertTrue(loadedPage().contains("font-family: sans-serif"));
        WebView web = find(net.lanranor.appgrade.webview.WebViewFragment.class).requireView().findViewById(R.id.webview);
        java.util.List<String> answers = new java.util.ArrayList<>();
        // Reporting an SSL error raises a dialog. Pressing its positive button must cancel the
        // load, so the handler records only cancel.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new android.webkit.SslErrorHandler() {
            @Override
            public void proceed() {
                answers.add("proceed");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        }, null);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(java.util.Arrays.asList("cancel"), answers);

        open("about_app", "about_app");
        // The about page loads through the same WebView fragment and is waited on because its
        // content arrives later.
        waitFor(() -> loadedPage().contains("The event app"));
    }

    @Test
    public void feedbackNeedsEveryFieldAndAValidEmail() {
        startApp();
        open("feedback", "feedback");
        View send = screen().requireView().findViewById(R.id.layoutSendButton);
        // An empty send and then an invalid email must each be refused with its own toast. Only a
        // complete form reaches the server, stored with the subject as name and an info that
        // carries the app version.
        send.performClick();
        assertEquals(ResourceManager.getString(R.string.feedback_form_error_empty_required_fields), ShadowToast.getTextOfLatestToast());
        type(screen(), R.id.userNameEditText, "Dora");
        type(screen(), R.id.userEmailEditText, "not-an-email");
        type(screen(), R.id.subjectEditText, "Wi-Fi");
        type(screen(), net.lanranor.movimat.R.id.infoEditText, "Slow in hall B");
        send.performClick();
        assertEquals(ResourceManager.getString(R.string.feedback_form_error_invalid_mail), ShadowToast.getTextOfLatestToast());
        type(screen(), R.id.userEmailEditText, "dora@lanranor.test");
        clickAndLeaveUntil(send, FeedbackFragment.SEND_FEEDBACK_BROADCAST);
        waitFor(() -> screen() instanceof FeedbackSentFragment);
        assertEquals("Wi-Fi", server.collection(slug, "feedback").get(0).getAsJsonObject().get("name").getAsString());
        assertTrue(server.collection(slug, "feedback").get(0).getAsJsonObject().get("info").getAsString().contains("App version: 1.0"));

        // Turned while it is sent: the screen made anew takes the answer.
        open("feedback", "feedback");
        type(screen(), R.id.subjectEditText, "Signs");
        type(screen(), net.lanranor.movimat.R.id.infoEditText, "Hall C is hard to find");
        // Listening before the click catches the answer even if it arrives while the activity is
        // being rebuilt. Reassigning activity makes screen() read from the new one.
        java.util.List<android.content.Intent> answer = listen(FeedbackFragment.SEND_FEEDBACK_BROADCAST);
        screen().requireView().findViewById(R.id.layoutSendButton).performClick();
        controller.recreate();
        activity = controller.get();
        waitFor(() -> !answer.isEmpty() && screen() instanceof FeedbackSentFragment);
        // Two feedbacks in total show that the second was stored once, not repeated by the
        // rebuild.
        assertEquals(2, server.collection(slug, "feedback").size());
    }

    @Test
    public void offlineTheImageFloorPlanOffersARetry() {
        startApp();
        // Switches the floor plan to its image kind and removes the active network, so opening the
        // plan shows the retry screen with the no-connection and try-again texts.
        configure("floorplan_type", "floorplan_image");
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        open("floorplan", "floorplan");
        assertTrue(texts(find(TryConnectionFragment.class).requireView()).containsAll(java.util.Arrays.asList(
                ResourceManager.getString(R.string.no_connection_alt), ResourceManager.getString(R.string.try_again))));
    }
}
