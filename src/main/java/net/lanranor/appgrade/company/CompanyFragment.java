/*
 * Wraps the shared sticky entity list for companies. The type goes into the arguments, and
 * createList supplies the inner alphabetical list for a given type.
 */
package net.lanranor.appgrade.company;

import android.os.Bundle;

import net.lanranor.framework.app.StickyEntityListFragment;
import net.lanranor.framework.app.StickyListFragment;

/** The companies of a type, with search, category filter and favourites. */
public class CompanyFragment extends StickyEntityListFragment {

    public static CompanyFragment newInstance(String type) {
        CompanyFragment fragment = new CompanyFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String entityName() {
        return "company";
    }

    @Override
    protected StickyListFragment createList(String type) {
        return CompanyListFragment.newInstance(type);
    }
}
