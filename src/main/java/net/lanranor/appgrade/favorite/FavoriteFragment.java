/*
 * Builds the favorites screen as tabs, one per main-menu row in the local database whose mode is
 * company, ongoing, person or product. Each row's link column gives the slug. The slug picks the
 * tab title and the list fragment, and it also forms the tab's resource name. Company, person and
 * product lists are switched into favorite mode; ongoing lists are created with a fixed second
 * argument instead. Page views are reported with the entity name and type set in onAttach.
 */
package net.lanranor.appgrade.favorite;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import net.lanranor.R;
import net.lanranor.analytics.events.PageView;
import net.lanranor.appgrade.company.CompanyListFragment;
import net.lanranor.appgrade.ongoing.OnGoingListFragment;
import net.lanranor.appgrade.person.PersonListFragment;
import net.lanranor.appgrade.product.ProductListFragment;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.StickyListFragment;
import net.lanranor.framework.app.TabFragment;
import net.lanranor.framework.model.Tab;
import net.lanranor.util.ResourceManager;

public class FavoriteFragment extends TabFragment {

    /**
     * Menu type whose rows decide which tabs exist.
     */
    public static final String TYPE_MAIN_MENU = "main_menu";

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Both values are read by getPageView.
        mEntityName = "favorite";
        mEntityType = "favorite";
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShouldTrack(false);

        // Accepted modes; a row with any other mode adds no tab. subevent is accepted, but its
        // case adds nothing, so it also yields no tab.
        ArrayList<String> modes = new ArrayList<>();
        modes.add("subevent");
        modes.add("company");
        modes.add("ongoing");
        modes.add("person");
        modes.add("product");

        Cursor cursor = AppgradeDatabase.getInstance().retrieveMenuByType(TYPE_MAIN_MENU);
        ArrayList<Tab> tabs = new ArrayList<>();
        while (cursor.moveToNext()) {
            String mode = cursor.getString(cursor.getColumnIndex("mode"));
            String slug = cursor.getString(cursor.getColumnIndex("link"));
            // This is built before the mode check, so every row's link needs at least one
            // character or charAt(0) throws. Example: link "speakers" gives "Favorite Tab
            // Speakers".
            String resourceName = "Favorite Tab " + Character.toUpperCase(slug.charAt(0)) + slug.substring(1);
            if (modes.contains(mode)) {
                switch (mode) {
                    case "subevent":
                        break;
                    case "company":
                        tabs.add(new Tab(ResourceManager.getTitle(slug), setCompanyFragment(slug), resourceName));
                        break;
                    case "ongoing":
                        tabs.add(new Tab(ResourceManager.getTitle(slug), setOnGoingFragment(slug), resourceName));
                        break;
                    case "person":
                        tabs.add(new Tab(ResourceManager.getTitle(slug), setPersonFragment(slug), resourceName));
                        break;
                    case "product":
                        tabs.add(new Tab(ResourceManager.getTitle(slug), setProductFragment(slug), resourceName));
                        break;
                }
            }
        }
        // The tabs go to the base class once, after all rows are read, in the cursor's order.
        cursor.close();
        this.setTabs(tabs);
    }

    @Override
    protected PageView getPageView() {
        return new PageView().setEntity(mEntityName).setType(mEntityType);
    }

    private Fragment setProductFragment(String slug) {
        StickyListFragment fragment = ProductListFragment.newInstance(slug);
        fragment.setFavorite(true);
        return fragment;
    }

    private Fragment setCompanyFragment(String slug) {
        StickyListFragment fragment = CompanyListFragment.newInstance(slug);
        fragment.setFavorite(true);
        return fragment;
    }

    private Fragment setOnGoingFragment(String slug) {
        // Unlike the other three builders, this one does not call setFavorite.
        return OnGoingListFragment.newInstance(slug, 1);
    }

    private Fragment setPersonFragment(String slug) {
        StickyListFragment fragment = PersonListFragment.newInstance(slug);
        fragment.setFavorite(true);
        return fragment;
    }

    @Override
    protected void showEmptyView() {
        mTabLayout.setVisibility(View.GONE);
        mViewPager.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.VISIBLE);
        mEmptyTitle.setText(ResourceManager.getString(R.string.favorite_empty_title));
        mEmptyDescription.setText(ResourceManager.getString(R.string.favorite_empty_description));
        mEmptyImage.setImageResource(R.drawable.favorite_empty_image);
    }

}
