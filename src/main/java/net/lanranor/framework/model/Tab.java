package net.lanranor.framework.model;

import androidx.fragment.app.Fragment;

/** A tab of a tabbed screen: its title, its page and the name analytics records for it. */
public class Tab {
    private final String mTitle;
    private final Fragment mFragment;
    private final String mTrackName;

    public Tab(String title, Fragment fragment, String trackName) {
        mTitle = title;
        mFragment = fragment;
        mTrackName = trackName;
    }

    public String getTitle() { return mTitle; }

    public Fragment getFragment() { return mFragment; }

    /**
     * The name recorded as the page view's tab when this tab's page is selected.
     */
    public String getTrackName() { return mTrackName; }
}
