/*
 * Backs a view pager with a list of Tab objects; the count, each page and each title come from the
 * tab at that position.
 */
package net.lanranor.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import net.lanranor.framework.model.Tab;

import java.util.ArrayList;

/** The pages of a tabbed screen, titled by their tabs. */
public class TabPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Tab> mTabs = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void setTabs(ArrayList<Tab> tabs) {
        // The list itself is kept, not copied, and the pager is told to rebuild. Until this runs
        // the list is empty and there are no pages.
        mTabs = tabs;
        notifyDataSetChanged();
    }

    public Tab getTab(int position) {
        return mTabs.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the tab's own fragment. The adapter calls this only when it holds no fragment
        // for that position.
        return mTabs.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabs.get(position).getTitle();
    }
}
