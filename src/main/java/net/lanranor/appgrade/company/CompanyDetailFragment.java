/*
 * Reuses the generic entity detail screen, naming the entity "company" and passing the id and
 * event slug through the shared withId helper.
 */
package net.lanranor.appgrade.company;

import net.lanranor.framework.app.EntityDetailFragment;

/** A company's detail. */
public class CompanyDetailFragment extends EntityDetailFragment {

    public static CompanyDetailFragment newInstance(long id, String eventSlug) {
        return withId(new CompanyDetailFragment(), id, eventSlug);
    }

    @Override
    protected String entityName() {
        return "company";
    }
}
