/*
 * Hosts the floorplan search: a pager with a company tab and, when the database has any visible
 * service, a service tab, under an action-bar search field. Every change or submit of the query is
 * normalized and passed to loadList on both fragments. When a row is tapped, the fragment writes
 * its extras into this activity's intent, sets the result and finishes. Callers therefore read the
 * chosen company id, or the place type and info, from the returned intent.
 */
package net.lanranor.appgrade.floorplan.interactive;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.model.Tab;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.StringNormalizer;
import net.lanranor.util.TabPagerAdapter;

public class FloorplanSearchActivity extends AppCompatActivity {

    @Bind(R.id.tabs) protected TabLayout mTabLayout;
    @Bind(R.id.pages) protected ViewPager mViewPager;

    public static final int SEARCH_REQUEST_CODE = 200;
    public static final int FROM_REQUEST_CODE = 201;
    public static final int TO_REQUEST_CODE = 202;
    /**
     * Extra keys: COMPANY_ID is set by the company list, and PLACE_TYPE and PLACE_INFO are set by
     * the service list.
     */
    public static final String COMPANY_ID = "companyId";
    public static final String PLACE_TYPE = "placeType";
    public static final String PLACE_INFO = "placeInfo";


    private FloorplanCompanyFragment floorplanCompanyFragment;
    private FloorplanServiceFragment floorplanServiceFragment;

    /**
     * Fresh fragments are made at construction so the fields are never null. onCreate swaps them
     * for restored instances when there are any.
     */
    public FloorplanSearchActivity() {
        floorplanCompanyFragment = new FloorplanCompanyFragment();
        floorplanServiceFragment = new FloorplanServiceFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme must be set before super.onCreate and setContentView, or the views would be
        // built with the previous theme. The dark theme is used only when the main text color is
        // exactly white.
        if (ResourceManager.getColor(R.color.main_text_color) == Color.parseColor("#ffffff")) {
            this.setTheme(R.style.Theme_Lanranor);
        } else {
            this.setTheme(R.style.Theme_LanranorLight);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_floorplan_search);
        ButterKnife.bind(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(AppgradeApplication.mainColor));
            getSupportActionBar().setTitle("");
            getSupportActionBar().setElevation(0);
        }

        // After a recreation the pager shows the fragments the system restored, so the search goes
        // to those.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FloorplanCompanyFragment) floorplanCompanyFragment = (FloorplanCompanyFragment) fragment;
            if (fragment instanceof FloorplanServiceFragment) floorplanServiceFragment = (FloorplanServiceFragment) fragment;
        }

        ArrayList<Tab> tabs = new ArrayList<>();
        tabs.add(new Tab(ResourceManager.getTitle("exhibitor"), floorplanCompanyFragment, ""));
        if(AppgradeDatabase.getInstance().hasAnyVisibleService())
            tabs.add(new Tab(ResourceManager.getString(R.string.floorplan_service), floorplanServiceFragment, ""));

        TabPagerAdapter tabsAdapter = new TabPagerAdapter(getSupportFragmentManager());
        tabsAdapter.setTabs(tabs);

        mViewPager.setAdapter(tabsAdapter);
        mTabLayout.setBackgroundColor(AppgradeApplication.mainColor);
        mTabLayout.setupWithViewPager(mViewPager);

        // With only the company tab, the strip is hidden and the pager shows that list alone.
        if (tabs.size() <= 1) {
            mTabLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Clears the query each time the menu is prepared; false means the cleared text is not
        // submitted.
        searchView.setQuery("", false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_company_search, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submit and each text change do the same work, so both lists follow what is
                // typed. Returning false leaves the SearchView's default submit handling in place.
                String query = StringNormalizer.normalize(s);
                floorplanCompanyFragment.loadList(query);
                floorplanServiceFragment.loadList(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                String query = StringNormalizer.normalize(s);
                floorplanCompanyFragment.loadList(query);
                floorplanServiceFragment.loadList(query);
                return false;
            }
        });
        return true;
    }


}
