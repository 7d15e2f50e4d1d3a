/*
 * Exercises visitor sign-in, sign-up, the exhibitor login, password recovery and profile editing
 * through the shared harness. It checks the app's user state, the local database, the fake server
 * and the queued analytics events. openLogin reaches the visitor login form from the login options
 * and returns it, and most tests start from there. signUpAsDora and choose are public static so
 * other test classes can reuse the sign-up form and the interest picker, and ticked reads that
 * picker back. Errors are checked through the latest dialog's message against the app's string
 * resources.
 */
package net.lanranor.appgrade.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import net.lanranor.AppTestCase;
import net.lanranor.R;
import net.lanranor.appgrade.user.UserEditCategoriesFragment;
import net.lanranor.appgrade.user.UserEditProfileFragment;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.util.ResourceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import io.keen.client.java.KeenClient;

public class LoginTest extends AppTestCase {

    private FormLoginFragment openLogin() {
        // Starts the app only when the harness holds no activity yet. A test that already started
        // it, for example to change config first, keeps that activity.
        if (activity == null) startApp();
        assertTrue(open("login", "login") instanceof LoginOptionFragment);
        click(screen(), R.id.login_option_visitor);
        assertTrue(screen() instanceof FormAuthFragment);
        return find(FormLoginFragment.class);
    }

    /** The tab of the last sign-up or login page view recorded. */
    @SuppressWarnings("unchecked")
    private static String lastAuthTab() {
        // Reads the whole queue under its lock and overwrites on every match, so the last matching
        // event wins. Events with no page map or another page type are skipped, and null comes
        // back when nothing matches.
        String tab = null;
        synchronized (KeenClient.queuedEvents) {
            for (java.util.Map<String, Object> event : KeenClient.queuedEvents) {
                java.util.Map<String, Object> page = (java.util.Map<String, Object>) event.get("page");
                if (page != null && "auth".equals(page.get("type"))) tab = (String) page.get("tab");
            }
        }
        return tab;
    }

    /**
     * Types both fields and taps login without waiting; callers wait for the outcome themselves.
     */
    private void logIn(FormLoginFragment form, String email, String password) {
        type(form, R.id.login_email, email);
        type(form, R.id.login_password, password);
        click(form, R.id.login_button);
    }

    @Test
    public void logInThenLoginOpensTheProfile() {
        // Empties the analytics queue so that lastAuthTab only sees page views from this test.
        synchronized (KeenClient.queuedEvents) { KeenClient.queuedEvents.clear(); }
        startApp();
        configure("login_register_disable", "1");
        FormLoginFragment form = openLogin();
        // With registration turned off in config, the recorded auth page view must be on the login
        // tab.
        waitFor(() -> "login".equals(lastAuthTab()));
        type(form, R.id.login_email, "carla@lanranor.test");
        type(form, R.id.login_password, "carla-pass");
        clickAndLeaveUntil(form.requireView().findViewById(R.id.login_button), FormCallbackFragment.FORM_LOGIN_BROADCAST);
        waitFor(() -> screen() instanceof ProfileFragment);
        assertTrue(User.isLoggedIn());
        assertTrue(screenTexts().contains("Carla Dias"));
        // Opening the login module again while logged in lands on the profile.
        assertTrue(open("login", "login") instanceof ProfileFragment);
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreRefused() {
        FormLoginFragment form = openLogin();
        logIn(form, "carla@lanranor.test", "");
        // An empty password is refused at once: the dialog is checked without waiting.
        assertEquals(ResourceManager.getString(R.string.login_error_form_empty), dialogMessage());

        logIn(form, "carla@lanranor.test", "wrong");
        // A wrong password is answered only after the login attempt, so the dialog text is awaited
        // and the user stays logged out.
        waitFor(() -> ResourceManager.getString(R.string.login_error_wrong_login_text).equals(dialogMessage()));
        assertTrue(!User.isLoggedIn());
    }

    @Test
    public void signUpGoesThroughRegisterAboutAndInterests() {
        openLogin();
        signUpAsDora(find(FormRegisterUserFragment.class));

        FormRegisterAboutFragment about = find(FormRegisterAboutFragment.class);
        type(about, R.id.about_company, "Nunes & Co");
        click(about, R.id.about_button);

        FormInterestFragment interests = find(FormInterestFragment.class);
        click(interests, R.id.saveButton);
        // Saving with no interest ticked shows a toast, and sign-up only finishes after an
        // interest is chosen.
        assertEquals(ResourceManager.getString(R.string.login_form_interest_empty), ShadowToast.getTextOfLatestToast());
        choose(interests, "Developer");
        click(interests, R.id.saveButton);

        waitFor(User::isLoggedIn);
        assertEquals("dora@lanranor.test", User.getLogin());
        waitFor(() -> "Nunes & Co".equals(Person.retrieveMyData().getCompanyName()));
        // The chosen interest must appear ticked both in the categories editor for this event's
        // slug and in the one built with an empty slug.
        activity.switchContent(UserEditCategoriesFragment.Companion.newInstance(slug));
        assertTrue(ticked(find(UserEditCategoriesFragment.class)).contains("Developer"));
        activity.switchContent(UserEditCategoriesFragment.Companion.newInstance(""));
        assertTrue(ticked(find(UserEditCategoriesFragment.class)).contains("Developer"));
    }

    @Test
    public void exhibitorLogsInWithCredentialAndPassword() {
        startApp();
        open("login", "login");
        click(screen(), R.id.login_option_exhibitor);
        exhibitorLogIn("7654321", "elisa-pass");
        // An unknown credential, then a known one with a wrong password, each raise their own
        // error dialog. Popping the back stack after each returns to the credential step for the
        // next try.
        waitFor(() -> ResourceManager.getString(R.string.login_error_no_credential_description).equals(dialogMessage()));
        getSupportFragmentManager().popBackStackImmediate();
        exhibitorLogIn("1234567", "wrong");
        waitFor(() -> ResourceManager.getString(R.string.login_error_exhibitor_password_description).equals(dialogMessage()));
        getSupportFragmentManager().popBackStackImmediate();

        exhibitorLogIn("1234567", "elisa-pass");
        waitFor(User::isLoggedIn);
        // The successful exhibitor login must set participant id 12.
        assertEquals(12, User.getParticipantId());
    }

    private void exhibitorLogIn(String credentialId, String passwordText) {
        // Two steps: continue on the credential screen leads to a separate password screen, which
        // is looked up anew after the click.
        LoginExhibitorCredentialFragment credential = find(LoginExhibitorCredentialFragment.class);
        type(credential, R.id.login_exhibitor_credential, credentialId);
        click(credential, R.id.login_exhibitor_continue_button);
        LoginExhibitorPasswordFragment password = find(LoginExhibitorPasswordFragment.class);
        type(password, R.id.login_password, passwordText);
        click(password, R.id.login_button);
    }

    @Test
    public void profileAndInterestsAreEdited() {
        logIn(openLogin(), "carla@lanranor.test", "carla-pass");
        waitFor(() -> screen() instanceof ProfileFragment);
        click(screen(), R.id.profile_edit);
        UserEditProfileFragment edit = find(UserEditProfileFragment.class);
        type(edit, R.id.about_company, "Árvore Labs");
        click(edit, R.id.about_button);
        waitFor(() -> "Árvore Labs".equals(Person.retrieveMyData().getCompanyName()));
        // The third person record on the server (index 2) must carry the new company together with
        // the expected job title and meeting flag. The local phone number must be the one seeded.
        com.google.gson.JsonObject onServer = server.collection(slug, "person").get(2).getAsJsonObject();
        assertEquals("Árvore Labs", onServer.get("company_name").getAsString());
        assertEquals("Developer", onServer.get("job_title").getAsString());
        assertEquals(1, onServer.get("is_available_for_meeting").getAsInt());
        try (Cursor me = AppgradeDatabase.getInstance().retrievePersonById(10, slug)) {
            assertTrue(me.moveToFirst());
            assertEquals("+55 11 5555-0101", me.getString(me.getColumnIndexOrThrow("phone")));
        }

        // The categories editor follows the profile save, so the test waits until it is present
        // before using it.
        waitFor(() -> find(UserEditCategoriesFragment.class) != null);
        UserEditCategoriesFragment categories = find(UserEditCategoriesFragment.class);
        choose(categories, "Manager");
        click(categories, R.id.saveButton);
        // Each poll opens and closes its own cursor and succeeds once exactly one interest row is
        // stored.
        waitFor(() -> {
            try (Cursor interests = AppgradeDatabase.getInstance().retrieveMyInterests(slug)) {
                return interests.getCount() == 1;
            }
        });
    }

    @Test
    public void passwordRecoveryIsSent() {
        FormLoginFragment form = openLogin();
        type(form, R.id.login_email, "carla@lanranor.test");
        // Only the e-mail is typed before tapping forgot password. A POST to the recovery path
        // must be among the logged requests.
        clickAndLeaveUntil(form.requireView().findViewById(R.id.login_forgot), net.lanranor.contentmanager.callback.post.SendPasswordRecoveryCallback.RECOVERY_PASSWORD_BROADCAST);
        waitFor(() -> ResourceManager.getString(R.string.login_recovery_sent).equals(dialogMessage()));
        assertNotNull(server.requests.stream().filter(r -> r.equals("POST /password/recovery")).findFirst().orElse(null));
    }

    /** Fills in the sign-up form, agrees to the terms and goes on. */
    public static void signUpAsDora(FormRegisterUserFragment register) {
        type(register, R.id.register_name, "Dora Nunes");
        type(register, R.id.register_email, "dora@lanranor.test");
        type(register, R.id.register_password, "dora-pass");
        ((CheckBox) register.requireView().findViewById(R.id.termsOfUserCheckbox)).setChecked(true);
        click(register, R.id.register_button);
    }

    /** The names of the interests ticked. */
    private static java.util.List<String> ticked(androidx.fragment.app.Fragment form) {
        // Walks two levels: each card in interestCardList holds a list of rows, and each row pairs
        // a checkbox with its name text. Only checked rows are collected, in display order.
        java.util.List<String> ticked = new java.util.ArrayList<>();
        LinearLayout groups = form.requireView().findViewById(R.id.interestCardList);
        for (int i = 0; i < groups.getChildCount(); i++) {
            LinearLayout rows = groups.getChildAt(i).findViewById(R.id.linearLayoutTextViews);
            for (int j = 0; j < rows.getChildCount(); j++) {
                if (((CheckBox) rows.getChildAt(j).findViewById(R.id.checkBox_id)).isChecked()) {
                    ticked.add(((android.widget.TextView) rows.getChildAt(j).findViewById(R.id.category_id)).getText().toString());
                }
            }
        }
        return ticked;
    }

    /** Ticks the interest with this name. */
    public static void choose(androidx.fragment.app.Fragment form, String interest) {
        // Clicks the checkbox instead of setting it, so the row's click handling runs. Every row
        // with that name is clicked, and clicking an already ticked one would untick it.
        LinearLayout groups = form.requireView().findViewById(R.id.interestCardList);
        for (int i = 0; i < groups.getChildCount(); i++) {
            LinearLayout rows = groups.getChildAt(i).findViewById(R.id.linearLayoutTextViews);
            for (int j = 0; j < rows.getChildCount(); j++) {
                android.widget.TextView name = rows.getChildAt(j).findViewById(R.id.category_id);
                if (interest.equals(name.getText().toString())) rows.getChildAt(j).findViewById(R.id.checkBox_id).performClick();
            }
        }
    }

    /**
     * Reads the activity field on each call, so it always uses the activity the harness holds at
     * that moment.
     */
    private androidx.fragment.app.FragmentManager getSupportFragmentManager() {
        return activity.getSupportFragmentManager();
    }
}
