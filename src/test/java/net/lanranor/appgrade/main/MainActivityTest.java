/*
 * Checks the main activity's start-up and drawer menu, its handling of unknown modes and ids, and
 * a restricted event. restrictTheEvent edits the fake server's config and event before the app
 * starts. When a login or sign-up is admitted, the activity finishes and starts itself again.
 * restarted rebuilds it from the intent it launched and swaps it into the harness.
 */
package net.lanranor.appgrade.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Menu;

import com.google.android.material.navigation.NavigationView;

import net.lanranor.AppTestCase;
import net.lanranor.R;
import net.lanranor.appgrade.UnknownEntityFragment;
import net.lanranor.appgrade.company.CompanyFragment;
import net.lanranor.appgrade.entry.EntryFragment;
import net.lanranor.appgrade.login.FormLoginFragment;
import net.lanranor.appgrade.login.FormRegisterUserFragment;
import net.lanranor.appgrade.login.LoginTest;
import net.lanranor.appgrade.login.restricted.RestrictedFormAuthFragment;
import net.lanranor.appgrade.login.restricted.RestrictedFormInterestFragment;
import net.lanranor.model.User;
import net.lanranor.util.ResourceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestCase {

    @Test
    public void startsSyncsAndShowsTheFirstMenuItemWithTheDrawerMenu() {
        startApp();
        assertTrue(screen() instanceof EntryFragment);
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        // The drawer holds 19 items with the timeline first, and item id 3 opens the company list.
        assertEquals(19, menu.size());
        assertEquals("Timeline", menu.getItem(0).getTitle().toString());

        menu.performIdentifierAction(3, 0);
        waitFor(() -> screen() instanceof CompanyFragment);
    }

    @Test
    public void unknownModesAndMissingIdsAreHandled() {
        startApp();
        // An unknown mode gets a placeholder fragment. A company id with no stored record shows
        // the sync-data toast instead.
        assertTrue(open("nonsense", "x") instanceof UnknownEntityFragment);

        open("company", "999");
        assertEquals(ResourceManager.getString(R.string.ralf_sync_data), ShadowToast.getTextOfLatestToast());
    }

    /** The server's event becomes restricted to carla and to the e-mail dora signs up with. */
    private void restrictTheEvent() {
        // The flag value is the string "true", and the allow list mixes a user id with an e-mail
        // address.
        com.google.gson.JsonObject flag = new com.google.gson.JsonObject();
        flag.addProperty("name", "event_restricted");
        flag.addProperty("value", "true");
        server.collection(slug, "config").add(flag);
        com.google.gson.JsonArray allowed = new com.google.gson.JsonArray();
        allowed.add("u10");
        allowed.add("dora@lanranor.test");
        server.event(slug).add("restricted_to", allowed);
    }

    /** The app as MainActivity started it again. */
    private void restarted() {
        // Takes the intent the finishing activity started and builds a new MainActivity from it.
        // It replaces the harness's controller and activity fields so later helpers act on the new
        // one.
        android.content.Intent intent = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertTrue(activity.isFinishing());
        controller = org.robolectric.Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        waitFor(() -> screen() instanceof EntryFragment);
    }

    private Menu drawer() {
        return ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
    }

    @Test
    public void aRestrictedEventShowsItsLoginOnAFreshStartAndRefusesOutsiders() {
        restrictTheEvent();
        startApp();
        // Before any login, the restricted form is the first screen and the drawer is empty.
        assertTrue(screen() instanceof RestrictedFormAuthFragment);
        assertEquals(0, drawer().size());

        FormLoginFragment login = find(FormLoginFragment.class);
        type(login, R.id.login_email, "bruno@lanranor.test");
        type(login, R.id.login_password, "bruno-pass");
        click(login, R.id.login_button);
        // A valid account that is not on the allow list gets the generic login error and stays
        // logged out.
        waitFor(() -> ResourceManager.getString(R.string.login_error_generic_description).equals(dialogMessage()));
        assertFalse(User.isLoggedIn());

        type(login, R.id.login_email, "carla@lanranor.test");
        type(login, R.id.login_password, "carla-pass");
        click(login, R.id.login_button);
        // An allowed login finishes the activity, and the restarted one shows the normal drawer.
        waitFor(() -> activity.isFinishing());
        restarted();
        assertEquals("Timeline", drawer().getItem(0).getTitle().toString());
    }

    @Test
    public void aSignUpOnTheRestrictedFormEndsInsideTheEvent() {
        restrictTheEvent();
        startApp();
        // Signing up with the allowed address goes through the restricted interests screen and
        // logs in. After the restart the drawer has all 19 items.
        LoginTest.signUpAsDora(find(FormRegisterUserFragment.class));

        RestrictedFormInterestFragment interests = find(RestrictedFormInterestFragment.class);
        LoginTest.choose(interests, "Developer");
        click(interests, R.id.saveButton);
        waitFor(() -> activity.isFinishing());
        assertTrue(User.isLoggedIn());
        restarted();
        assertEquals(19, drawer().size());
    }
}
