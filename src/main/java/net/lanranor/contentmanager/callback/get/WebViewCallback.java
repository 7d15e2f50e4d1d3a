/*
 * Requests one page of web view entries with the request parameters and stores each page through
 * the insertion manager for the event slug; the request reports its result to this object.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawWebView;
import net.lanranor.database.model.ralf.RequestJson;

public class WebViewCallback extends GenericCallback<RawWebView> {

	public WebViewCallback(RequestParams requestParams) {
		super(requestParams);
	}

	@Override
	protected void getPage() {
		mParams.request.responseWebView(mParams.type, mParams.lastUpdate, mParams.language, mParams.source, mParams.page, mParams.rpp, this);
	}

	@Override
	protected void saveData(RequestJson<RawWebView> content) {
		InsertionContentManager.INSTANCE.manageWebView(content, mParams.eventSlug);
	}

}
