/*
 * UI tests for behaviour shared by list screens: the category filter round trip through
 * CategoryListActivity, search that ignores accents and case, the progress dialog used from
 * another thread, and the footer banner. Robolectric shadows capture the activity started for a
 * result and hand its result back by hand, so both sides of the exchange are driven in one test.
 */
package net.lanranor.framework.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;

import net.lanranor.AppTestCase;
import net.lanranor.R;
import net.lanranor.appgrade.category.CategoryListActivity;
import net.lanranor.appgrade.company.CompanyDetailFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class SharedUiTest extends AppTestCase {

    @Test
    public void categoryFilterRoundTripNarrowsTheList() {
        startApp();
        open("company", "exhibitor");
        assertTrue(screenTexts().contains("Brisa Devices"));

        screen().onOptionsItemSelected(optionsMenu(screen()).findItem(R.id.menu_filter));
        // The filter activity is not launched; its start request is captured here instead.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CategoryListActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals("company", request.intent.getStringExtra("MODE"));

        // The filter screen is built from the captured intent so it sees the same mode extra.
        ActivityController<CategoryListActivity> filter = Robolectric.buildActivity(CategoryListActivity.class, request.intent).setup();
        LinearLayout boxes = filter.get().findViewById(R.id.category_list);
        for (int i = 0; i < boxes.getChildCount(); i++) {
            CheckBox box = (CheckBox) boxes.getChildAt(i);
            // Checks only the Software box and unchecks all others.
            box.setChecked("Software".equals(box.getText().toString()));
        }
        filter.get().findViewById(R.id.category_apply).performClick();
        Intent result = shadowOf(filter.get()).getResultIntent();
        // The result carries the checked category ids as a string, here only id 1.
        assertEquals("1", result.getStringExtra("CATEGORY_IDS"));

        // Delivering the result with the original request intent lets the list apply the filter.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertTrue(screenTexts().contains("Árvore Software"));
        assertFalse(screenTexts().contains("Brisa Devices"));
    }

    @Test
    public void searchMatchesWithoutAccentsOrCase() {
        startApp();
        open("company", "exhibitor");
        ((SearchView) optionsMenu(screen()).findItem(R.id.menu_search).getActionView()).setQuery("ARVORE", false);
        assertTrue(screenTexts().contains("Árvore Software"));
        assertFalse(screenTexts().contains("Brisa Devices"));
    }

    @Test
    public void progressAskedTwiceFromAnotherThreadShowsOneDialogThatItsDismissCloses() throws InterruptedException {
        startApp();
        Thread worker = new Thread(() -> {
            // Two shows and one dismiss from a worker thread; the test passes only if no shown
            // dialog is still showing, so the second show must not leave an extra dialog open.
            activity.showProgressDialog("Loading");
            activity.showProgressDialog("Loading");
            activity.dismissProgressDialog();
        });
        worker.start();
        worker.join();
        waitFor(() -> true);
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) assertFalse(dialog.isShowing());
    }

    @Test
    public void footerBannerShowsTheAdAndOpensItsLink() {
        startApp();
        // Clicking the banner opens the advertised company's detail screen.
        activity.findViewById(R.id.banner_image).performClick();
        waitFor(() -> screen() instanceof CompanyDetailFragment);
        assertTrue(screenTexts().contains("Cume Bank"));
    }
}
