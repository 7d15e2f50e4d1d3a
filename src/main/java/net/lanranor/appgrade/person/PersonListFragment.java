/*
 * Lists persons through the base class's query until an Interaction is set; after that, query
 * returns the persons who liked that interaction, read from the local database.
 */
package net.lanranor.appgrade.person;

import android.database.Cursor;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.StickyListFragment;
import net.lanranor.model.Interaction;

/** The persons of a type in alphabetical sections, or those who liked a post (setInteraction). */
public class PersonListFragment extends StickyListFragment {
    private Interaction mInteraction;

    public static PersonListFragment newInstance(String type) {
        return withType(new PersonListFragment(), type);
    }

    /**
     * query reads mInteraction each time it runs, so this must be called before the list loads to
     * take effect; null brings back the base query.
     */
    public void setInteraction(Interaction interaction) {
        mInteraction = interaction;
    }

    @Override
    protected String getEntityName() {
        return "person";
    }

    @Override
    protected Cursor query() {
        if (mInteraction == null) return super.query();
        return AppgradeDatabase.getInstance().retrievePersonsWhoLiked(mInteraction);
    }
}
