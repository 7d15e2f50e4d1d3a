/*
 * Drives the directory screens of the running app: company lists by type or by recommendation,
 * company, product and person details, favourites and the matchmaking list. Each test starts the
 * app against the stub server, opens a mode and link, then checks the texts of the screen shown.
 * Some tests log in first, or mark an item on the server beforehand, so that the sync the login
 * runs already brings it in.
 */
package net.lanranor.appgrade.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import net.lanranor.AppTestCase;
import net.lanranor.R;
import net.lanranor.appgrade.favorite.FavoriteFragment;
import net.lanranor.appgrade.login.LoginOptionFragment;
import net.lanranor.appgrade.person.PersonDetailFragment;
import net.lanranor.appgrade.product.ProductDetailFragment;
import net.lanranor.appgrade.product.ProductListFragment;
import net.lanranor.framework.app.StickyListFragment;
import net.lanranor.util.ResourceManager;

import org.junit.Test;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class DirectoryTest extends AppTestCase {

    /** Taps the row of a list screen that shows this name. */
    private void tap(Class<? extends StickyListFragment> listType, String name) {
        StickyListHeadersListView list = find(listType).requireView().findViewById(R.id.listView);
        // Every row is checked, so each row with that name is clicked, not only the first; each
        // adapter item is cast to Entity, so the list must hold entities.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((net.lanranor.model.Entity) list.getAdapter().getItem(i)).getName())) {
                list.getWrappedList().performItemClick(null, i, list.getAdapter().getItemId(i));
            }
        }
        // A condition that is already true makes waitFor idle the main looper once, which lets the
        // click's screen change happen before the caller reads the screen.
        waitFor(() -> true);
    }

    @Test
    public void companiesOfATypeListAndATapOpensTheDetail() {
        startApp();
        open("company", "sponsor");
        assertTrue(screenTexts().contains("Cume Bank"));
        assertFalse(screenTexts().contains("Brisa Devices"));
        tap(CompanyListFragment.class, "Cume Bank");
        assertTrue(screen() instanceof CompanyDetailFragment);
        assertTrue(screenTexts().contains("Main sponsor."));
    }

    @Test
    public void theRecommendedFilterListsOnlyWhatIsRecommendedToTheUser() {
        // The recommendation of company 2 is marked on the server before the login, so the sync
        // the login waits for already carries it.
        markOnServer("u10", "company", 2, "recommendation");
        login(slug, "carla@lanranor.test", "carla-pass");
        startApp();
        open("company", "exhibitor");
        action(R.id.menu_filter);
        // The filter action starts CategoryListActivity for a result, and Robolectric does not run
        // it. The test builds it from the recorded intent, ticks the second child of its category
        // list, applies, and hands the activity's result back to the main activity.
        android.content.Intent request = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        net.lanranor.appgrade.category.CategoryListActivity filter = org.robolectric.Robolectric.buildActivity(
                net.lanranor.appgrade.category.CategoryListActivity.class, request).setup().get();
        ((android.widget.CheckBox) ((android.widget.LinearLayout) filter.findViewById(R.id.category_list)).getChildAt(1)).setChecked(true);
        filter.findViewById(R.id.category_apply).performClick();
        org.robolectric.Shadows.shadowOf(activity).receiveResult(request, android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(filter).getResultIntent());
        // Company 2 is Brisa Devices, so it should stay listed while Árvore Software drops out.
        // The wait covers the list reloading after the result.
        waitFor(() -> screenTexts().contains("Brisa Devices") && !screenTexts().contains("Árvore Software"));
    }

    @Test
    public void aFavouriteSetOnADetailShowsUnderFavourites() {
        startApp();
        open("company", "exhibitor");
        tap(CompanyListFragment.class, "Brisa Devices");
        // The favourite is set from the detail's menu action; the favourites list is waited on
        // because it fills after opening.
        action(R.id.menu_favorite);
        Fragment favorites = open("favorite", "favorite");
        assertTrue(favorites instanceof FavoriteFragment);
        waitFor(() -> screenTexts().contains("Brisa Devices"));
        assertFalse(screenTexts().contains("Árvore Software"));
    }

    @Test
    public void participantsNeedALoginAndShowTheirAgenda() {
        startApp();
        // Without a login, the participant link opens the login choice instead of the list.
        assertTrue(open("person", "participant") instanceof LoginOptionFragment);

        login(slug, "carla@lanranor.test", "carla-pass");
        open("person", "participant");
        tap(net.lanranor.appgrade.person.PersonListFragment.class, "Bruno Lima");
        assertTrue(screen() instanceof PersonDetailFragment);
        // The count must be exactly two rows with the participant-busy string, not just one.
        waitFor(() -> screenTexts().stream().filter(ResourceManager.getString(R.string.participant_busy)::equals).count() == 2);
    }

    @Test
    public void productsListAndOpen() {
        startApp();
        open("product", "product");
        assertTrue(screenTexts().contains("Badge Scanner"));
        tap(ProductListFragment.class, "Badge Scanner");
        assertTrue(screen() instanceof ProductDetailFragment);
        assertTrue(screenTexts().contains("Scans badges at the stand."));
    }

    @Test
    public void matchmakingListsRecommendedPersons() {
        // The login comes before startApp, so the app starts with the session and its synced data
        // already in place.
        login(slug, "carla@lanranor.test", "carla-pass");
        startApp();
        open("matchmaking", "matchmaking");
        waitFor(() -> screenTexts().contains("Diego Ramos"));
        assertFalse(screenTexts().contains("Ana Souza"));
    }
}
