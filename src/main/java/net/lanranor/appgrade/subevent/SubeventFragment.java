/*
 * Hosts a SubeventListFragment in fragment_container and drives it from a search view in the
 * options menu. newInstance stores the type, option, past-events flag, header flag and event slug
 * as arguments. onViewCreated reuses a list the child fragment manager already holds, or builds
 * one from those arguments. Each query change normalises the text, keeps it in mSearch, pushes it
 * to the list and then calls configureList, so the list filters as the user types.
 */
package net.lanranor.appgrade.subevent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.util.StringNormalizer;

/** The subevents of a type (SubeventListFragment), searchable. */
public class SubeventFragment extends ContentFragment {
    /**
     * Last normalised search text, starting empty; getSearch exposes it.
     */
    private String mSearch = "";
    private SubeventListFragment mList;

    public static SubeventFragment newInstance(String type) {
        // Defaults: all options, no past subevents, header and footer shown, and the current
        // event.
        return newInstance(type, SubeventListFragment.OPT_ALL, false, true, AppgradeApplication.getCurrentEventSlug());
    }

    public static SubeventFragment newInstance(String type, int opt, boolean showPast, boolean showHeader, String eventSlug) {
        SubeventFragment fragment = new SubeventFragment();
        Bundle args = new Bundle();
        args.putString(SubeventListFragment.TYPE, type);
        args.putInt(SubeventListFragment.OPT, opt);
        args.putBoolean(SubeventListFragment.SHOW_PAST_EVENTS, showPast);
        args.putBoolean(SubeventListFragment.SHOW_HEADER_AND_FOOTER, showHeader);
        args.putString(SubeventListFragment.EVENT_SLUG, eventSlug);
        fragment.setArguments(args);
        return fragment;
    }

    public String getSearch() {
        return mSearch;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so onCreateOptionsMenu runs and the search view exists.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_parent, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the child fragment manager may already hold the list, so it is looked
        // up first rather than adding a second one.
        mList = (SubeventListFragment) getChildFragmentManager().findFragmentById(R.id.fragment_container);
        if (mList == null) {
            Bundle args = getArguments();
            mList = SubeventListFragment.newInstance(args.getString(SubeventListFragment.TYPE), args.getInt(SubeventListFragment.OPT),
                    args.getBoolean(SubeventListFragment.SHOW_PAST_EVENTS), args.getBoolean(SubeventListFragment.SHOW_HEADER_AND_FOOTER),
                    args.getString(SubeventListFragment.EVENT_SLUG));
            // commitNow attaches the list synchronously, so mList is in place before any search
            // text reaches it.
            getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, mList).commitNow();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.activity_company_search, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting filters the same way as typing, and true marks the event as handled.
                return onQueryTextChange(query);
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // The stored text is the normalised form from StringNormalizer.normalize, and that
                // same form is passed to the list's setSearch.
                mSearch = StringNormalizer.normalize(text);
                mList.setSearch(mSearch);
                mList.configureList();
                return true;
            }
        });
    }
}
