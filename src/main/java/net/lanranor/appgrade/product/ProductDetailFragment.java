/*
 * Detail screen for a product, built entirely by the EntityDetailFragment base from the entity
 * name "product" and the id and event slug given to newInstance.
 */
package net.lanranor.appgrade.product;

import net.lanranor.framework.app.EntityDetailFragment;

/** A product's detail. */
public class ProductDetailFragment extends EntityDetailFragment {

    public static ProductDetailFragment newInstance(long id, String eventSlug) {
        return withId(new ProductDetailFragment(), id, eventSlug);
    }

    @Override
    protected String entityName() {
        return "product";
    }
}
