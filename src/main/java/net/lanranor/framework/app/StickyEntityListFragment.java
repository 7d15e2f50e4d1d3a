/*
 * Builds a one-tab list screen: onAttach takes the kind from entityName and the type from the
 * arguments, creates the list with createList and sets it as the only tab. applySearch and
 * applyFilter pass the screen's search and filter state on to that list.
 */
package net.lanranor.framework.app;

import android.app.Activity;

import net.lanranor.framework.model.Tab;
import net.lanranor.util.ResourceManager;

import java.util.ArrayList;

/** A list screen of one kind and type (argument "type"), with search, category filter and favourites. */
public abstract class StickyEntityListFragment extends EntityListFragment {
    protected StickyListFragment mList;

    protected abstract String entityName();

    protected abstract StickyListFragment createList(String type);

    @Override
    public void onAttach(Activity activity) {
        mEntityName = entityName();
        // Missing arguments or a missing "type" key give an empty type.
        mEntityType = getArguments() != null ? getArguments().getString("type", "") : "";
        super.onAttach(activity);
        mList = createList(mEntityType);
        ArrayList<Tab> tabs = new ArrayList<>();
        tabs.add(new Tab(ResourceManager.getTitle(mEntityType), mList, mScreenName));
        setTabs(tabs);
        setHasOptionsMenu(true);
    }

    @Override
    protected void applySearch() {
        mList.setSearch(mSearch);
    }

    @Override
    protected void applyFilter() {
        // setFavorite and setRecommendation only store their values, and setCategoryIds, called
        // last, reloads once the list's view exists, so all three filters take effect together.
        mList.setFavorite(mFilterFavorite);
        mList.setRecommendation(mFilterRecommendation);
        mList.setCategoryIds(mFilterCategoryIds);
    }
}
