/*
 * Lists recommended persons. newInstance passes an empty type, and query ignores the type, asking
 * the database for recommended "person" entities filtered by the base class's current search text
 * mSearch.
 */
package net.lanranor.appgrade.person;

import android.database.Cursor;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.StickyListFragment;

/** Matchmaking: the persons recommended to the user. */
public class PersonMatchFragment extends StickyListFragment {

    public static PersonMatchFragment newInstance() {
        return withType(new PersonMatchFragment(), "");
    }

    @Override
    protected String getEntityName() {
        return "person";
    }

    @Override
    protected Cursor query() {
        return AppgradeDatabase.getInstance().retrieveRecommendedEntities("person", mSearch);
    }
}
