package net.lanranor.appgrade.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Menu;

import com.google.android.material.navigation.NavigationView;

import net.lanranor.AppTestCase;
import net.lanranor.R;
import net.lanranor.appgrade.UnknownEntityFragment;
import net.lanranor.appgrade.company.CompanyFragment;
import net.lanranor.appgrade.entry.EntryFragment;
import net.lanranor.appgrade.login.restricted.RestrictedFormAuthFragment;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawConfig;
import net.lanranor.util.ResourceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestCase {

    @Test
    public void startsSyncsAndShowsTheFirstMenuItemWithTheDrawerMenu() {
        startApp();
        assertTrue(screen() instanceof EntryFragment);
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        assertEquals(19, menu.size());
        assertEquals("Timeline", menu.getItem(0).getTitle().toString());

        menu.performIdentifierAction(3, 0);
        waitFor(() -> screen() instanceof CompanyFragment);
    }

    @Test
    public void unknownModesAndMissingIdsAreHandled() {
        startApp();
        assertTrue(open("nonsense", "x") instanceof UnknownEntityFragment);

        open("company", "999");
        assertEquals(ResourceManager.getString(R.string.ralf_sync_data), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRestrictedEventShowsItsLoginFirst() {
        RawConfig restricted = new RawConfig();
        restricted.name = "event_restricted";
        restricted.value = "true";
        InsertionContentManager.INSTANCE.manageMeta(InsertionContentManager.INSTANCE.createListItem(restricted), slug);
        startAppWithoutWaiting();
        assertTrue(screen() instanceof RestrictedFormAuthFragment);
    }

    private void startAppWithoutWaiting() {
        controller = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor(() -> screen() != null);
    }
}
