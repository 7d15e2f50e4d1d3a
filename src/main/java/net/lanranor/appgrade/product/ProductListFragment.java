package net.lanranor.appgrade.product;

import net.lanranor.framework.app.StickyListFragment;

/** The products of a type in alphabetical sections. */
public class ProductListFragment extends StickyListFragment {

    /**
     * The list of products of one type, split into alphabetical sections.
     */
    public static ProductListFragment newInstance(String type) {
        return withType(new ProductListFragment(), type);
    }

    @Override
    protected String getEntityName() {
        return "product";
    }
}
