/*
 * Entry screen for the products of one type. newInstance stores the type under the "type"
 * argument, entityName ties the screen to "product", and createList supplies a ProductListFragment
 * for a given type as the base's inner list.
 */
package net.lanranor.appgrade.product;

import android.os.Bundle;

import net.lanranor.framework.app.StickyEntityListFragment;
import net.lanranor.framework.app.StickyListFragment;

/** The products of a type, with search, category filter and favourites. */
public class ProductFragment extends StickyEntityListFragment {

    public static ProductFragment newInstance(String type) {
        ProductFragment fragment = new ProductFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String entityName() {
        return "product";
    }

    @Override
    protected StickyListFragment createList(String type) {
        return ProductListFragment.newInstance(type);
    }
}
