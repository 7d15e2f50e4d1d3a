/*
 * Requests one page of subevents with the shared parameters and hands each page to the insertion
 * manager under the event slug; the result returns to this callback because it passes itself.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawSubevent;
import net.lanranor.database.model.ralf.RequestJson;

public class SubeventCallback extends GenericCallback<RawSubevent> {

	public SubeventCallback(RequestParams requestParams) {
		super(requestParams);
	}

	@Override
	protected void getPage() {
		mParams.request.responseSubevent(mParams.type, mParams.lastUpdate, mParams.language, mParams.source, mParams.page, mParams.rpp, this);

	}

	@Override
	protected void saveData(RequestJson<RawSubevent> content) {
		InsertionContentManager.INSTANCE.manageSubevent(content, mParams.eventSlug);
	}

}
