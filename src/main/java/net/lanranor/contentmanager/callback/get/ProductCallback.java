/*
 * Requests one page of products using the request parameters and stores each page through the
 * insertion manager keyed by the event slug; the request reports back to this object.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawProduct;
import net.lanranor.database.model.ralf.RequestJson;

public class ProductCallback extends GenericCallback<RawProduct> {

	public ProductCallback(RequestParams requestParams) {
		super(requestParams);
	}

	@Override
	protected void getPage() {
		mParams.request.responseProduct(mParams.type, mParams.lastUpdate, mParams.language, mParams.source, mParams.page, mParams.rpp, this);
	}

	@Override
	protected void saveData(RequestJson<RawProduct> content) {
		InsertionContentManager.INSTANCE.manageProducts(content, mParams.eventSlug);
	}

}
