/*
 * Shows a list of Tab pages in a ViewPager under a TabLayout strip, or an empty-state view when
 * the list is empty. setTabs can run before or after the view exists: the list is kept in mTabs
 * and shown at once if the pager is already built, otherwise from onViewCreated. Each page the
 * user selects records a PageView analytics event with the entity name, entity type and that tab's
 * track name.
 */
package net.lanranor.framework.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import net.lanranor.R;
import net.lanranor.analytics.events.PageView;
import net.lanranor.framework.model.Tab;
import net.lanranor.util.AnalyticsHelperKt;
import net.lanranor.util.TabPagerAdapter;

import java.util.ArrayList;

/**
 * A screen of tabs, each a page of its own; with no tab it shows its empty view. The screen's
 * entity and type name it for analytics; the screen name is its type until a subclass sets it.
 */
public class TabFragment extends ContentFragment {
    protected String mEntityName;
    protected String mEntityType;
    protected String mScreenName;
    protected TabLayout mTabLayout;
    protected ViewPager mViewPager;
    protected View mEmptyLayout;
    protected TextView mEmptyTitle;
    protected TextView mEmptyDescription;
    protected ImageView mEmptyImage;
    private ArrayList<Tab> mTabs;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // With no arguments, or no "type" key, the screen name is the empty string rather than
        // null.
        mScreenName = getArguments() != null ? getArguments().getString("type", "") : "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view field below is looked up here, so showTabs and showEmptyView must not run
        // before onCreateView.
        View view = inflater.inflate(R.layout.fragment_tabs, container, false);
        mTabLayout = view.findViewById(R.id.tabs);
        mViewPager = view.findViewById(R.id.pages);
        mEmptyLayout = view.findViewById(R.id.empty_layout);
        mEmptyTitle = view.findViewById(R.id.empty_title);
        mEmptyDescription = view.findViewById(R.id.empty_description);
        mEmptyImage = view.findViewById(R.id.empty_image);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tabs set before the view existed were only stored, since mViewPager was still null, so
        // they are shown now.
        if (mTabs != null) showTabs();
    }

    /**
     * Keeps the list by reference and shows it right away only once onCreateView has assigned
     * mViewPager; before that, onViewCreated shows it.
     */
    public void setTabs(ArrayList<Tab> tabs) {
        mTabs = tabs;
        if (mViewPager != null) showTabs();
    }

    private void showTabs() {
        if (mTabs.isEmpty()) {
            showEmptyView();
            return;
        }
        // The child fragment manager is used because each tab's page is a fragment nested in this
        // one; every call builds a new adapter.
        final TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        adapter.setTabs(mTabs);
        mViewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(mViewPager);
        // The strip is hidden for a single tab: one tab gives GONE, two or more give VISIBLE.
        mTabLayout.setVisibility(mTabs.size() > 1 ? View.VISIBLE : View.GONE);
        // The listener holds this call's adapter, so a selected position is looked up in the list
        // that was shown with it.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // String.valueOf turns an unset name or type into the text "null" instead of
                // throwing.
                AnalyticsHelperKt.recordAnalyticsEvent(new PageView().setEntity(String.valueOf(mEntityName))
                        .setType(String.valueOf(mEntityType)).setTab(adapter.getTab(position).getTrackName()));
            }
        });
    }

    /** The page shown in place of the tabs when there are none. */
    protected void showEmptyView() {
        // Overridable, so a subclass can show its own empty text; by default it uses the generic
        // empty title, description and image.
        mTabLayout.setVisibility(View.GONE);
        mViewPager.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.VISIBLE);
        mEmptyTitle.setText(net.lanranor.util.ResourceManager.getString(R.string.default_empty_title));
        mEmptyDescription.setText(net.lanranor.util.ResourceManager.getString(R.string.default_empty_description));
        mEmptyImage.setImageResource(R.drawable.no_content_image);
    }
}
