/*
 * UI tests that drive the app from the subevent list into a subevent: tapping a row or entering an
 * access code opens the detail screen, and clicking its enter cell switches the current event.
 * After the switch, the navigation menu's first item and the shown texts must belong to that
 * subevent. The private helpers act on whatever screen the test has reached: list() reads the list
 * fragment's ListView, tap() clicks rows by their cursor name, and enter() clicks the cell that
 * holds the enter label. Each test starts the app and opens the subevent list for "conference"
 * before using them.
 */
package net.lanranor.appgrade.subevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.google.android.material.navigation.NavigationView;

import net.lanranor.AppTestCase;
import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.util.ResourceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SubeventTest extends AppTestCase {

    private ListView list() {
        // Looked up on every call, so it works only while a SubeventListFragment is present; a
        // missing fragment fails here instead of returning a stale list.
        return find(SubeventListFragment.class).requireView().findViewById(R.id.listView);
    }

    private void tap(String name) {
        ListView list = list();
        // Only data rows are checked, from the first position after the headers up to the first
        // footer; with 1 header, 1 footer and a count of 5, positions 1 to 3 are read.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            android.database.Cursor row = (android.database.Cursor) list.getItemAtPosition(i);
            // Every row whose name column matches is clicked, not just the first;
            // getColumnIndexOrThrow fails the test if the row cursor has no name column.
            if (name.equals(row.getString(row.getColumnIndexOrThrow("name")))) list.performItemClick(null, i, list.getItemIdAtPosition(i));
        }
        // The condition is already true, so the call returns as soon as waitFor first checks it.
        waitFor(() -> true);
    }

    private void enter() {
        // Reads the detail cells of the current screen, so this must run after the detail fragment
        // is shown.
        View cells = screen().requireView().findViewById(R.id.detail_cells);
        for (String text : texts(cells)) {
            if (text.equals(ResourceManager.getString(R.string.subevent_enter))) {
                // The click goes to the label's parent, the cell, because the label found is the
                // TextView and not the clickable row.
                View cell = (View) findText(cells, text).getParent();
                cell.performClick();
            }
        }
    }

    /**
     * Depth-first search that checks the view itself, then each child in order, and returns the
     * first TextView whose full text equals the given string, or null.
     */
    private static View findText(View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void anOpenSubeventIsEnteredWithItsMenu() {
        startApp();
        open("subevent", "conference");
        // A subevent other than the one tapped is checked first, so the list is known to be loaded
        // before tap() reads it.
        assertTrue(screenTexts().contains("VIP Summit"));
        tap("Open Day");
        assertTrue(screen() instanceof SubeventDetailFragment);
        enter();
        // The event slug changes asynchronously, so the menu is read only once the slug is
        // open-day.
        waitFor(() -> "open-day".equals(AppgradeApplication.getCurrentEventSlug()));
        assertEquals("Open Day agenda", ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().getItem(0).getTitle().toString());
        assertTrue(runStartedServices());
        waitFor(() -> screenTexts().contains("Open Day session"));
    }

    @Test
    public void aRestrictedSubeventAsksForItsLoginThenIsEntered() {
        startApp();
        open("subevent", "conference");
        tap("VIP Summit");
        enter();
        // Entering a restricted subevent shows its login form first; the event slug becomes
        // vip-summit only after the login below succeeds.
        waitFor(() -> find(SubeventFormLoginFragment.class) != null);
        SubeventFormLoginFragment login = find(SubeventFormLoginFragment.class);
        type(login, R.id.login_email, "carla@lanranor.test");
        type(login, R.id.login_password, "carla-pass");
        click(login, R.id.login_button);
        waitFor(() -> "vip-summit".equals(AppgradeApplication.getCurrentEventSlug()));
        assertEquals("VIP Summit agenda", ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().getItem(0).getTitle().toString());
    }

    @Test
    public void anAccessCodeFindsItsSubeventAndAWrongOneIsRefused() {
        startApp();
        open("subevent", "conference");
        View list = find(SubeventListFragment.class).requireView();
        ((android.widget.EditText) list.findViewById(R.id.subevent_code_input)).setText("NOPE");
        list.findViewById(R.id.subevent_code_button).performClick();
        // The toast is read right after the click, so a refused code is answered without waiting
        // and the list screen stays.
        assertEquals(ResourceManager.getString(R.string.subevent_unrecognized_code), ShadowToast.getTextOfLatestToast());

        ((android.widget.EditText) list.findViewById(R.id.subevent_code_input)).setText("VIP2027");
        list.findViewById(R.id.subevent_code_button).performClick();
        waitFor(() -> screen() instanceof SubeventDetailFragment);
        assertTrue(screenTexts().contains("VIP Summit"));
    }

    @Test
    public void pastEventsOpenFromTheFooter() {
        startApp();
        open("subevent", "conference");
        // Past events are absent from the list until the footer button is clicked.
        assertTrue(!screenTexts().contains("Summit 2025"));
        find(SubeventListFragment.class).requireView().findViewById(R.id.button_detail).performClick();
        waitFor(() -> screenTexts().contains("Summit 2025"));
    }
}
