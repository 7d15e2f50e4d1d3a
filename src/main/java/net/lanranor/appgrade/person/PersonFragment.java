/*
 * Entry screen for the persons of one type. newInstance stores the type under the "type" argument,
 * entityName ties the screen to "person", and createList supplies a PersonListFragment for a given
 * type as the inner list of the StickyEntityListFragment base.
 */
package net.lanranor.appgrade.person;

import android.os.Bundle;

import net.lanranor.framework.app.StickyEntityListFragment;
import net.lanranor.framework.app.StickyListFragment;

/** The persons of a type, with search, category filter and favourites. */
public class PersonFragment extends StickyEntityListFragment {

    public static PersonFragment newInstance(String type) {
        PersonFragment fragment = new PersonFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String entityName() {
        return "person";
    }

    @Override
    protected StickyListFragment createList(String type) {
        return PersonListFragment.newInstance(type);
    }
}
