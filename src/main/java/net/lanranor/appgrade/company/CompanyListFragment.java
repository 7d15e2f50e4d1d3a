package net.lanranor.appgrade.company;

import net.lanranor.framework.app.StickyListFragment;

/** The companies of a type in alphabetical sections. */
public class CompanyListFragment extends StickyListFragment {

    /**
     * The type is handed to withType.
     */
    public static CompanyListFragment newInstance(String type) {
        return withType(new CompanyListFragment(), type);
    }

    @Override
    protected String getEntityName() {
        return "company";
    }
}
